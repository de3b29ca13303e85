/*
 * Runs HTTP requests described by HttpRequest over HttpURLConnection and returns an HttpResponse,
 * or null for a null request or any exception. Loading the class installs a process-wide default
 * SSL socket factory that limits HTTPS sockets to a fixed pair of protocols. execute opens a
 * connection through openConnection, follows one 301 or 302 hop, reports non-200 statuses and
 * exceptions to DiagnosisReporter, and wraps gzip bodies. openConnection applies headers, method
 * and timeouts, and writes a POST form body through writeBody before connecting.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import mimo_1011.strings.codec.StringDecryptor;

public class HttpExecutor implements HttpCallable {
    /**
     * Used as both the connect timeout and the read timeout when execute is called without one.
     */
    public static final int TIMEOUT = (Constants.BASE_TIMEOUT * 3);
    private static final String TAG = StringDecryptor.decrypt(new byte[]{}, "");

    static {
        // Runs once when the class loads and changes the default for every HttpsURLConnection in
        // the process, not only for this class.
        try {
            // Default factory that restricts every SSL socket to a fixed set of protocols
            HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
                private SSLSocketFactory socketFactory;

                {
                    SSLContext context = SSLContext.getInstance(StringDecryptor.decrypt(new byte[]{}, ""));
                    // Null arguments make the context use the platform's default key managers,
                    // trust managers and random source.
                    context.init(null, null, null);
                    this.socketFactory = context.getSocketFactory();
                }

                // Only SSL sockets are limited to the two protocols. Any other socket passes
                // through unchanged.
                private Socket enableProtocols(Socket socket) {
                    if (socket instanceof SSLSocket) {
                        ((SSLSocket) socket).setEnabledProtocols(new String[]{StringDecryptor.decrypt(new byte[]{}, ""), StringDecryptor.decrypt(new byte[]{}, "")});
                    }
                    return socket;
                }

                @Override
                public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                    // Every createSocket overload delegates to the wrapped factory and then
                    // applies the same protocol restriction.
                    return enableProtocols(this.socketFactory.createSocket(s, host, port, autoClose));
                }

                @Override
                public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                    return enableProtocols(this.socketFactory.createSocket(host, port));
                }

                @Override
                public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
                    return enableProtocols(this.socketFactory.createSocket(host, port, localHost, localPort));
                }

                @Override
                public Socket createSocket(InetAddress host, int port) throws IOException {
                    return enableProtocols(this.socketFactory.createSocket(host, port));
                }

                @Override
                public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                    return enableProtocols(this.socketFactory.createSocket(address, port, localAddress, localPort));
                }

                @Override
                public String[] getDefaultCipherSuites() {
                    // Cipher suites are not restricted; they come straight from the wrapped
                    // factory.
                    return this.socketFactory.getDefaultCipherSuites();
                }

                @Override
                public String[] getSupportedCipherSuites() {
                    return this.socketFactory.getSupportedCipherSuites();
                }
            });
        } catch (Exception e) {
            // If building the factory fails, the platform's default factory stays in place.
            e.printStackTrace();
        }
    }

    @Override
    public HttpResponse execute(HttpRequest request) {
        return execute(request, TIMEOUT);
    }

    /**
     * The response stream is left open for the caller. A non-200 status yields content length 0
     * and a null stream, so callers must check the status before reading.
     */
    public HttpResponse execute(HttpRequest request, int timeoutInMillis) {
        HttpResponse httpResponse;
        HttpURLConnection connection;
        if (request == null) {
            return null;
        }
        try {
            HttpURLConnection firstConnection = openConnection(request.getUrl(), request, timeoutInMillis);
            int httpStatusCode = firstConnection.getResponseCode();
            String httpMsg = firstConnection.getResponseMessage();
            // Only one redirect hop is followed. For example, a 302 leading to another 302 returns
            // a 302 response with no body.
            if (httpStatusCode == 301 || httpStatusCode == 302) {
                String newUrl = firstConnection.getHeaderField(StringDecryptor.decrypt(new byte[]{}, ""));
                firstConnection.disconnect();
                Logger.info(TAG, StringDecryptor.decrypt(new byte[]{}, "") + httpStatusCode + StringDecryptor.decrypt(new byte[]{}, "") + httpMsg + StringDecryptor.decrypt(new byte[]{}, "") + newUrl + StringDecryptor.decrypt(new byte[]{}, ""));
                // The redirect request reuses the original headers and method, and a POST body is
                // written again.
                HttpURLConnection result = openConnection(newUrl, request, timeoutInMillis);
                connection = result;
                httpStatusCode = result.getResponseCode();
                httpMsg = result.getResponseMessage();
            } else {
                connection = firstConnection;
            }
            if (TextUtils.isEmpty(httpMsg)) {
                Logger.info(TAG, StringDecryptor.decrypt(new byte[]{}, "") + httpStatusCode);
            } else {
                Logger.info(TAG, StringDecryptor.decrypt(new byte[]{}, "") + httpStatusCode + StringDecryptor.decrypt(new byte[]{}, "") + httpMsg);
            }
            // Download requests and ad-server requests are reported under different diagnosis
            // keys, but both return the same status-only response.
            if (httpStatusCode != 200) {
                if (request.isDownload()) {
                    DiagnosisReporter.report(request.getDiagnosisId(), DiagnosisEvent.create(DiagnosisStep.KEY_FAIL_WHEN_DOWNLOAD_HTTP_STATUS_CODE_IS_NOT_200, httpStatusCode, httpMsg));
                } else {
                    DiagnosisReporter.report(request.getDiagnosisId(), DiagnosisEvent.create(DiagnosisStep.KEY_FAIL_WHEN_AD_SERVER_HTTP_STATUS_CODE_IS_NOT_200, httpStatusCode, httpMsg));
                }
                return new HttpResponse(httpStatusCode, httpMsg, 0, (InputStream) null);
            }
            InputStream inputStream = connection.getInputStream();
            // The encoding is lower-cased and matched as a substring, so any header value
            // containing the marker gets a gzip wrapper.
            if (!TextUtils.isEmpty(connection.getContentEncoding())) {
                String contentEncoding = connection.getContentEncoding().toLowerCase(Locale.getDefault());
                if (!TextUtils.isEmpty(contentEncoding)) {
                    if (contentEncoding.indexOf(StringDecryptor.decrypt(new byte[]{}, "")) >= 0) {
                        inputStream = new GZIPInputStream(connection.getInputStream());
                    }
                }
            }
            // The content length is the server's header value, so for a gzip body it is the
            // compressed size, and it is -1 when the server did not send one.
            httpResponse = new HttpResponse(httpStatusCode, httpMsg, connection.getContentLength(), inputStream);
            return httpResponse;
        } catch (Exception e) {
            if (request.isDownload()) {
                DiagnosisReporter.report(request.getDiagnosisId(), DiagnosisEvent.create(DiagnosisStep.KEY_EXCEPTION_WHEN_PERFORM_DOWNLOAD_REQUEST, e));
            } else {
                DiagnosisReporter.report(request.getDiagnosisId(), DiagnosisEvent.create(DiagnosisStep.KEY_EXCEPTION_WHEN_PERFORM_AD_REQUEST, e));
            }
            Logger.error(TAG, StringDecryptor.decrypt(new byte[]{}, ""), e);
            httpResponse = null;
            return httpResponse;
        }
    }

    /**
     * The steps run in this order because request properties, the method and doOutput must be set
     * before the connection is made. Writing the body opens the connection itself, and the later
     * connect call then has no further effect.
     */
    private HttpURLConnection openConnection(String url, HttpRequest request, int timeout) throws Exception {
        String method;
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        List<HttpHeader> headers = request.getHeaders();
        if (headers != null) {
            for (HttpHeader header : headers) {
                urlConnection.setRequestProperty(header.getName(), header.getValue());
            }
        }
        // Any method other than GET gets the second method string, but only POST writes a body.
        if (request.getMethod() == HttpRequest.Method.GET) {
            method = StringDecryptor.decrypt(new byte[]{}, "");
        } else {
            method = StringDecryptor.decrypt(new byte[]{}, "");
        }
        urlConnection.setRequestMethod(method);
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        if (request.getMethod() == HttpRequest.Method.POST) {
            writeBody(urlConnection, request);
        }
        urlConnection.connect();
        return urlConnection;
    }

    /**
     * Sends the request parameters as a URL-encoded name/value body. Every error here is
     * swallowed, so the request still goes out with a partial or empty body.
     */
    private void writeBody(HttpURLConnection urlConnection, HttpRequest request) {
        OutputStreamWriter writer = null;
        try {
            urlConnection.setDoOutput(true);
            List<HttpHeader> headers = request.getParams();
            // With no parameters, no output stream is opened and nothing is written.
            if (headers != null && headers.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < headers.size(); i++) {
                    HttpHeader header = headers.get(i);
                    // Parameters with a null entry, an empty name or an empty value are dropped
                    // without notice.
                    if (!(header == null || TextUtils.isEmpty(header.getName()) || TextUtils.isEmpty(header.getValue()))) {
                        // Names and values are encoded, so separators inside them cannot split a
                        // pair.
                        sb.append(URLEncoder.encode(header.getName(), StringDecryptor.decrypt(new byte[]{}, "")));
                        sb.append(StringDecryptor.decrypt(new byte[]{}, ""));
                        sb.append(URLEncoder.encode(header.getValue(), StringDecryptor.decrypt(new byte[]{}, "")));
                        sb.append(StringDecryptor.decrypt(new byte[]{}, ""));
                    }
                }
                // A separator follows each kept pair, so this removes the trailing one. For
                // example, pairs a/1 and b/2 end as pair, separator, pair, with no separator after
                // the last.
                if (sb.length() > 0) {
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
                // The writer uses the default charset, but URL-encoded text is ASCII, so the bytes
                // on the wire do not depend on it.
                writer = new OutputStreamWriter(urlConnection.getOutputStream());
                try {
                    writer.write(sb.toString());
                    writer.flush();
                } catch (Exception e) {
                    // write failures are ignored
                }
            }
        } catch (Exception e) {
            // failures while preparing the body are ignored
        } finally {
            // Closing the writer also closes the connection's output stream, which finishes the
            // body before the response is read.
            IoUtils.closeQuietly(writer);
        }
    }
}
