/*
 * Wraps an HttpURLConnection so a failed response can be turned into readable text, and
 * disconnects that connection on close. readErrorBody returns null for any 2xx status. For any
 * other status it builds a message from the URL, the status code and the error stream's lines.
 * Read the body before calling close, because close disconnects the connection.
 */
package app.http;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import android.util.Log;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    @Override
    public final void close() {
        this.connection.disconnect();
    }

    public final String readErrorBody() {
        try {
            // Integer division groups statuses by hundreds, so 204 / 100 == 2 returns null. If
            // reading the status throws here, the error path below still runs.
            if (this.connection.getResponseCode() / 100 == 2) {
                return null;
            }
        } catch (IOException unused) {
        }
        try {
            StringBuilder sb = new StringBuilder();
            // The status is read again here, and if that throws, the IOException handler below
            // returns the exception message instead.
            sb.append("Unable to fetch " + this.connection.getURL() + ". Failed with " + this.connection.getResponseCode() + '\n');
            InputStream errorStream = this.connection.getErrorStream();
            // With no error body, the result is only the header line.
            if (errorStream == null) {
                return sb.toString();
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder sb2 = new StringBuilder();
            try {
                String line = bufferedReader.readLine();
                while (true) {
                    if (line == null) {
                        break;
                    }
                    sb2.append(line);
                    sb2.append('\n');
                    line = bufferedReader.readLine();
                }
            } catch (Throwable th) {
                try {
                    bufferedReader.close();
                } catch (Exception unused3) {
                }
                throw th;
            }
            try {
                bufferedReader.close();
            } catch (Exception unused2) {
            }
            // Each body line was appended with a trailing newline, so a non-empty result ends with
            // one.
            return sb.append((CharSequence) sb2.toString()).toString();
        } catch (IOException e) {
            Log.w("HttpErrorReader", "get error failed ", e);
            return e.getMessage();
        }
    }
}
