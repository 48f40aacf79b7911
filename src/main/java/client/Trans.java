/*
 * Sends a file to the translatebin endpoint and saves the translated result. The input file is
 * read fully into memory and posted as an octet-stream body, with the config, language and token
 * URL-encoded into the query string. The response's content type then selects the path: a JSON
 * reply is copied to standard error and the program exits with status 1, while any other reply is
 * written byte for byte to the output file. An IOException prints a stack trace and exits with
 * status 1.
 */
package client;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Trans {
  public static void main(String[] args) {
    // With fewer than five arguments only the usage text is printed, and the server is never
    // contacted.
    if (args.length < 5) {
      System.out.println("Usage: cmd <token> <config> <lang> <in_file> <out_file>");
      System.out.println("   token   : access token obtained from http://loc-service.example/index.jsp");
      System.out.println("   config  : <app>-<platform>");
      System.out.println("       app      : buzz | shabik | sample | ...");
      System.out.println("       platform : android | j2mebb | ios | s60");
      System.out.println("   lang    : ar | id | ja | ...");
      System.out.println("   infile  : input file path");
      System.out.println("   outfile : output file path");
      System.out.println("Exmaple:");
      System.out.println("   cmd YOUR_ACCESS_TOKEN shabik-j2mebb ar lang.ar.txt lang.ar.out");
    
    } else {
      String token = args[0];
      String app = args[1];
      String lang = args[2];
      String infile = args[3];
      String outfile = args[4];

      try {
        
        // The whole file is buffered so that Content-Length can carry its exact size.
        FileInputStream fis = new FileInputStream(infile);
        ByteArrayOutputStream mos = new ByteArrayOutputStream();
        
        int c;
        while ((c = fis.read()) != -1) {
          mos.write(c);
        }
        fis.close();

        byte[] data = mos.toByteArray();
        
        String urlStr = String.format("http://loc-service.example/api/translatebin?app=%s&lang=%s&token=%s",
            URLEncoder.encode(app, "UTF-8"), URLEncoder.encode(lang, "UTF-8"), URLEncoder.encode(token, "UTF-8"));
        URL url = new URL(urlStr);

        URLConnection conn = url.openConnection();
        // This is set before getOutputStream is called, so the connection may send a body.
        conn.setDoOutput(true);

        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));

        OutputStream out = conn.getOutputStream();

        out.write(data);
        // The request stream is flushed but not closed here; it is closed only after the response
        // has been handled.
        out.flush();
        
        // A JSON response carries an error message instead of the translated file
        if (conn.getContentType().startsWith("application/json")) {
          InputStream is = conn.getInputStream();
          while ((c = is.read()) != -1) {
            System.err.write(c);
          }
          System.err.flush();
          System.exit(1);

        } else {
          // The output file is opened only for a non-JSON reply, so a failed translation neither
          // creates nor truncates it.
          FileOutputStream fos = new FileOutputStream(outfile);

          InputStream is = conn.getInputStream();
          while ((c = is.read()) != -1) {
            fos.write(c);
          }

          is.close();
          fos.close();
        }

        out.close();

      } catch (IOException e) {
        e.printStackTrace();
        // An I/O failure ends with the same exit status as the JSON error reply, so a calling
        // script sees a nonzero status in both cases.
        System.exit(1);
      }
    }
  }
}
