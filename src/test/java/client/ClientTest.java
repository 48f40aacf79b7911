/*
 * Starts the stub service once for the whole class, then launches each client as a separate JVM
 * from target/classes, sending its HTTP through the service by naming it as the proxy. Each test
 * checks the exit status, the captured stdout and stderr, and any file written. The service
 * process and its port are static and shared by all tests, so texts uploaded in one test stay
 * stored for later ones. The compiled classes must already exist under target/classes before the
 * tests run.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Request and Trans as the README does, each as its own process, against the stand-in
 * service started from stubs/LocService.java.
 */
public class ClientTest {
  static final String JAVA = System.getProperty("java.home") + "/bin/java";
  static Process service;
  static String port;

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  String out;
  String err;

  @BeforeClass
  public static void startService() throws Exception {
    service = new ProcessBuilder(JAVA, "stubs/LocService.java", "0", "secret").start();
    String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
    // The stub prints "LocService listening on port N" as its first line, so the text after the
    // last space is the port; blocking on that read also waits until the server is listening.
    port = line.substring(line.lastIndexOf(' ') + 1);
  }

  @AfterClass
  public static void stopService() {
    service.destroy();
  }

  /**
   * Runs a client main class to completion with stdout and stderr redirected to fresh temp files,
   * leaves their contents in out and err for the assertions, and returns the process exit code.
   */
  int run(String program, String... args) throws Exception {
    // The proxy properties route the clients' plain http requests to the local stub instead of the
    // real host.
    List<String> cmd = new ArrayList<>(Arrays.asList(JAVA, "-cp", "target/classes",
        "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port, "client." + program));
    cmd.addAll(Arrays.asList(args));
    File o = dir.newFile();
    File e = dir.newFile();
    int status = new ProcessBuilder(cmd).redirectOutput(o).redirectError(e).start().waitFor();
    out = Files.readString(o.toPath());
    err = Files.readString(e.toPath());
    return status;
  }

  String file(String text) throws Exception {
    File f = dir.newFile();
    Files.writeString(f.toPath(), text);
    return f.getPath();
  }

  @Test
  public void uploadStoresStrings() throws Exception {
    assertEquals(0, run("Request", "secret", "buzz-android", "ar", file("hello=marhaba\nbye=salam\n")));
    assertTrue(out, out.contains("Stored 2 strings for buzz-android ar"));
  }

  @Test
  public void translateUsesUploadedTexts() throws Exception {
    // The upload fills the stub's store for shabik-j2mebb id; Trans then replaces only keys that
    // were uploaded, so hello becomes halo and bye keeps Bye.
    run("Request", "secret", "shabik-j2mebb", "id", file("hello=halo\n"));
    String target = dir.getRoot() + "/lang.id.out";
    assertEquals(0, run("Trans", "secret", "shabik-j2mebb", "id", file("hello=Hello\nbye=Bye\n"), target));
    assertEquals("hello=halo\nbye=Bye\n", Files.readString(new File(target).toPath()));
  }

  @Test
  public void translateErrorExitsWithoutOutput() throws Exception {
    File target = new File(dir.getRoot(), "lang.ja.out");
    // The stub answers the token "wrong" with a JSON error body; the test expects exit status 1,
    // the message on stderr and no output file.
    assertEquals(1, run("Trans", "wrong", "sample-ios", "ja", file("hello=Hello\n"), target.getPath()));
    assertTrue(err, err.contains("invalid token"));
    assertFalse(target.exists());
  }

  @Test
  public void usageWithTooFewArguments() throws Exception {
    // Three arguments are one short of what Request needs, yet the expected exit status is 0, with
    // the usage text on stdout and nothing on stderr.
    assertEquals(0, run("Request", "secret", "buzz-android", "ar"));
    assertTrue(out, out.startsWith("Usage: cmd <token> <config> <lang> <in_file>"));
    assertEquals("", err);
  }
}
