/*
 * execute opens one HttpURLConnection per call and writes the form body when there is one. It then
 * wraps the status code together with a ResponseBody over the matching stream. The connection
 * stays open until the caller reads the body with string() or calls close(); each of these closes
 * the stream and disconnects.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import picker.HttpResponse;

/**
 * A small blocking HTTP client over HttpURLConnection: newCall(request).execute() sends the
 * request and returns the response, whatever its status code; only I/O failures throw.
 */
public final class HttpClient {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    public static final int TIMEOUT_MS = 10000;

    public Call newCall(HttpResponse request) {
        return new Call(request);
    }

    /** One request, run once by execute(). */
    public static final class Call {
        public final HttpResponse request;

        Call(HttpResponse request) {
            this.request = request;
        }

        public Response execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(this.request.method);
            FormBody body = this.request.body;
            if (body != null) {
                byte[] bytes = body.toBytes();
                // Output must be enabled before getOutputStream is called. Fixed-length streaming
                // with the exact byte count sends a Content-Length instead of buffering or
                // chunking the body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", FormBody.CONTENT_TYPE);
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // Reading the status sends the request if it has not gone out yet and waits for the
            // answer.
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null
            // when the server sent no body, and string() then returns an empty string.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, new ResponseBody(connection, stream));
        }
    }

    /** Status code and body of a response. */
    public static final class Response {
        public final int code;
        public final ResponseBody body;

        Response(int code, ResponseBody body) {
            this.code = code;
            this.body = body;
        }
    }

    /** The response body; string() reads it all, close() releases the connection. */
    public static final class ResponseBody implements Closeable {
        private final HttpURLConnection connection;
        private final InputStream stream;

        ResponseBody(HttpURLConnection connection, InputStream stream) {
            this.connection = connection;
            this.stream = stream;
        }

        /** The whole body as UTF-8 text; the body is closed afterwards. */
        public String string() throws IOException {
            try {
                if (this.stream == null) {
                    return "";
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = this.stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // Closing in finally releases the connection even when reading fails part way.
                close();
            }
        }

        @Override
        public void close() {
            // A failure while closing the stream is ignored so that disconnect still runs.
            try {
                if (this.stream != null) {
                    this.stream.close();
                }
            } catch (IOException ignored) {
                // Nothing more to release for this connection.
            }
            this.connection.disconnect();
        }
    }
}
