/*
 * Uploads a file from the command line: the whole input file is read into memory, then sent as an
 * octet-stream body to the uploadbin endpoint, with the config, language and token URL-encoded
 * into the query string. The server's reply is copied to standard output. Any I/O failure prints a
 * stack trace and exits with status 1.
 */
package client;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Request {
  
  public static void main(String[] args) {
    
    // With fewer than four arguments only the usage text is printed and main returns normally,
    // without any network call; arguments beyond the fourth are ignored.
    if (args.length < 4) {
      System.out.println("Usage: cmd <token> <config> <lang> <in_file>");
      System.out.println("   token   : access token obtained from http://loc-service.example/index.jsp");
      System.out.println("   config  : <app>-<platform>");
      System.out.println("       app      : buzz | shabik | sample | ...");
      System.out.println("       platform : android | j2mebb | ios | s60");
      System.out.println("   lang    : ar | id | ja | ...");
      System.out.println("   infile  : input file path");

      System.out.println("Exmaple:");
      System.out.println("   cmd YOUR_ACCESS_TOKEN shabik-j2mebb ar lang.ar.txt");
    
    } else {
      String token = args[0];
      String app = args[1];
      String lang = args[2];
      String infile = args[3];

      try {
        
        // The file is buffered completely, so its exact byte count is known before the
        // Content-Length header is set.
        FileInputStream fis = new FileInputStream(infile);
        ByteArrayOutputStream mos = new ByteArrayOutputStream();
        
        int c;
        while ((c = fis.read()) != -1) {
          mos.write(c);
        }
        fis.close();

        byte[] data = mos.toByteArray();
        
        // Each value is URL-encoded as UTF-8, so characters such as spaces or & cannot split the
        // query string; for example "a b&c" becomes "a+b%26c".
        String urlStr = String.format("http://loc-service.example/api/uploadbin?app=%s&lang=%s&token=%s",
            URLEncoder.encode(app, "UTF-8"), URLEncoder.encode(lang, "UTF-8"), URLEncoder.encode(token, "UTF-8"));
        URL url = new URL(urlStr);

        URLConnection conn = url.openConnection();
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));
        // This must be set before getOutputStream is called, because it is what lets the
        // connection send a request body.
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(data);
        out.close();

        // Reading the reply completes the request; an HTTP error status throws IOException, which
        // prints a stack trace and exits with status 1.
        InputStream is = conn.getInputStream();
        // Reply bytes are copied unchanged; the flush is needed because System.out.write(int) may
        // leave them buffered.
        while ((c = is.read()) != -1) {
          System.out.write(c);
        }
        System.out.flush();

      } catch(IOException ie) {
        ie.printStackTrace();
        System.exit(1);
      }
    }
  }
}
