package com.obvino.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The host's part: Android's HttpURLConnection takes a chunked streaming mode on a GET (it only
 * matters for a body), while the JVM's refuses to read the response then. This hands the app's
 * connections to the JVM's own, minus that refusal.
 */
public class AndroidUrlConnections {

    private static boolean installed;

    public static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        installed = true;
        final URL jvm = new URL("http://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new Connection((HttpURLConnection) new URL(jvm, u.toExternalForm()).openConnection());
            }
        });
    }

    private static class Connection extends HttpURLConnection {
        private final HttpURLConnection jvm;

        Connection(HttpURLConnection jvm) {
            super(jvm.getURL());
            this.jvm = jvm;
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
            if (getDoOutput()) {
                jvm.setChunkedStreamingMode(chunkLength);
            }
        }

        @Override public void setDoOutput(boolean value) { super.setDoOutput(value); jvm.setDoOutput(value); }
        @Override public void setDoInput(boolean value) { jvm.setDoInput(value); }
        @Override public void setConnectTimeout(int timeout) { jvm.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { jvm.setReadTimeout(timeout); }
        @Override public void setRequestProperty(String key, String value) { jvm.setRequestProperty(key, value); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { jvm.setRequestMethod(method); }
        @Override public void connect() throws IOException { jvm.connect(); }
        @Override public int getResponseCode() throws IOException { return jvm.getResponseCode(); }
        @Override public int getContentLength() { return jvm.getContentLength(); }
        @Override public String getHeaderField(String name) { return jvm.getHeaderField(name); }
        @Override public InputStream getInputStream() throws IOException { return jvm.getInputStream(); }
        @Override public java.io.OutputStream getOutputStream() throws IOException { return jvm.getOutputStream(); }
        @Override public void disconnect() { jvm.disconnect(); }
        @Override public boolean usingProxy() { return jvm.usingProxy(); }
    }
}
