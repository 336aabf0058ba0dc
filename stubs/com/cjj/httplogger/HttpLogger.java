/*
 * Stand-in for com.cjj.httplogger.HttpLogger (com.cjj.httplogger:HttpLogger, not served by any registry).
 * Only the members the app calls, written for this project. The logging itself is handed on to okhttp's
 * own served logging interceptor (okhttp3.logging.HttpLoggingInterceptor, level BODY); its lines go to
 * android.util.Log with the tag and priority given to the Builder.
 */
package com.cjj.httplogger;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements Interceptor {

    /** Logcat cuts entries at about 4 000 characters, so longer lines are written in pieces. */
    private static final int MAX_CHUNK = 4000;

    private final String tag;
    private final int level;
    private final int maxLines;
    private final String headerName;
    private final HttpLoggingInterceptor delegate;

    private HttpLogger(Builder builder) {
        this.tag = builder.tag;
        this.level = builder.level;
        this.maxLines = builder.maxLines;
        this.headerName = builder.headerName;
        this.delegate = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                print(message);
            }
        });
        this.delegate.level(HttpLoggingInterceptor.Level.BODY);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = delegate.intercept(chain);
        if (headerName != null) {
            // The watched header (e.g. a redirect's "location") gets its own line after the exchange.
            String value = response.header(headerName);
            if (value != null) {
                print(headerName + ": " + value);
            }
        }
        return response;
    }

    /** Writes one message of the okhttp logger: at most maxLines lines (maxLines <= 0: no limit). */
    private void print(String message) {
        String[] lines = message.split("\n", -1);
        int written = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int start = 0;
            do {
                if (maxLines > 0 && written >= maxLines) {
                    Log.println(level, tag, "... (" + (lines.length - i) + " more lines not shown)");
                    return;
                }
                int end = Math.min(line.length(), start + MAX_CHUNK);
                Log.println(level, tag, line.substring(start, end));
                written++;
                start = end;
            } while (start < line.length());
        }
    }

    public static class Builder {
        private String tag = "HttpLogger";
        private int level = Log.DEBUG;
        private int maxLines = 0;
        private String headerName;

        public Builder() {
        }

        /** The logcat tag. */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** The logcat priority, one of android.util.Log's VERBOSE..ASSERT (2..7). */
        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        /** The most lines written for one logged message (a body counts as one message); 0 = no limit. */
        public Builder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        /** A response header that is also logged on its own line after each exchange. */
        public Builder setHeaderName(String headerName) {
            this.headerName = headerName;
            return this;
        }

        public HttpLogger build() {
            return new HttpLogger(this);
        }
    }
}
