/*
 * Holds the status code, content length and body stream of one response; isSuccess accepts exactly
 * 200, so 201 or 204 count as failure.
 */
package network;

import java.io.InputStream;

public class HttpResponse {
    private long contentLength;
    private int statusCode;
    private InputStream stream;

    public HttpResponse(int statusCode, long contentLength, InputStream stream) {
        this.statusCode = statusCode;
        this.stream = stream;
        this.contentLength = contentLength;
    }

    public InputStream getStream() {
        return this.stream;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public boolean isSuccess() {
        return this.statusCode == 200;
    }
}
