package device;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's HTTP stack (not part of the app). Under Robolectric the app's
 * HttpURLConnection is the JDK's, which differs from Android's in one way the app relies on: on
 * Android, getInputStream throws FileNotFoundException for every error status (400 and up) and the
 * body is read from getErrorStream; the JDK does so only for 404 and 410 and throws a plain
 * IOException otherwise. This handler gives http URLs Android's behaviour; all else is the JDK's.
 * Connections are not kept alive: the JDK would reuse one the server has closed and fail a PUT or
 * POST with "Unexpected end of file" where Android's client retries on a fresh one.
 */
final class AndroidHttp extends URLStreamHandler {
  private static boolean installed;
  private final URL jdk; // an http URL made before the factory: its handler is the JDK's

  private AndroidHttp(URL jdk) {
    this.jdk = jdk;
  }

  static synchronized void install() {
    if (installed) return;
    installed = true;
    System.setProperty("http.keepAlive", "false");
    try {
      AndroidHttp handler = new AndroidHttp(new URL("http://localhost/"));
      URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? handler : null);
    } catch (MalformedURLException | Error e) {
      System.out.println("! HTTP stand-in not installed: " + e);
    }
  }

  @Override
  protected URLConnection openConnection(URL url) throws IOException {
    return new Connection(url, (HttpURLConnection) new URL(jdk, url.toExternalForm()).openConnection());
  }

  private static final class Connection extends HttpURLConnection {
    private final HttpURLConnection c;

    Connection(URL url, HttpURLConnection c) {
      super(url);
      this.c = c;
    }

    @Override public InputStream getInputStream() throws IOException {
      if (c.getResponseCode() >= 400) throw new FileNotFoundException(url.toString());
      return c.getInputStream();
    }

    @Override public void connect() throws IOException { c.connect(); }
    @Override public void disconnect() { c.disconnect(); }
    @Override public boolean usingProxy() { return c.usingProxy(); }
    @Override public InputStream getErrorStream() { return c.getErrorStream(); }
    @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
    @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
    @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
    @Override public void setRequestMethod(String method) throws java.net.ProtocolException { c.setRequestMethod(method); }
    @Override public String getRequestMethod() { return c.getRequestMethod(); }
    @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
    @Override public void addRequestProperty(String key, String value) { c.addRequestProperty(key, value); }
    @Override public String getRequestProperty(String key) { return c.getRequestProperty(key); }
    @Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
    @Override public void setDoOutput(boolean doOutput) { c.setDoOutput(doOutput); }
    @Override public boolean getDoOutput() { return c.getDoOutput(); }
    @Override public void setDoInput(boolean doInput) { c.setDoInput(doInput); }
    @Override public void setUseCaches(boolean useCaches) { c.setUseCaches(useCaches); }
    @Override public void setConnectTimeout(int timeout) { c.setConnectTimeout(timeout); }
    @Override public void setReadTimeout(int timeout) { c.setReadTimeout(timeout); }
    @Override public void setInstanceFollowRedirects(boolean follow) { c.setInstanceFollowRedirects(follow); }
    @Override public void setFixedLengthStreamingMode(int length) { c.setFixedLengthStreamingMode(length); }
    @Override public void setFixedLengthStreamingMode(long length) { c.setFixedLengthStreamingMode(length); }
    @Override public void setChunkedStreamingMode(int chunk) { c.setChunkedStreamingMode(chunk); }
    @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
    @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
    @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
    @Override public Map<String, List<String>> getHeaderFields() { return c.getHeaderFields(); }
    @Override public String getContentType() { return c.getContentType(); }
    @Override public int getContentLength() { return c.getContentLength(); }
    @Override public long getContentLengthLong() { return c.getContentLengthLong(); }
    @Override public String getContentEncoding() { return c.getContentEncoding(); }
    @Override public long getDate() { return c.getDate(); }
    @Override public long getLastModified() { return c.getLastModified(); }
    @Override public URL getURL() { return c.getURL(); }
  }
}
