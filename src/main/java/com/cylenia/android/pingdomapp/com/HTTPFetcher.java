/*
 * Runs one HTTP request described by an HTTPRequest over HttpURLConnection and keeps the status
 * code, the body bytes or the failure for the caller to read through the getters afterwards. fetch
 * first resets the held results, then opens a connection for the method: GET and DELETE put the
 * parameter Bundle into the URL query, while POST and PUT write it as a url-encoded body. It then
 * applies timeouts, headers and Basic credentials, connects and reads the response. Checked
 * failures from opening, writing, connecting or reading are stored as the cause and logged instead
 * of thrown. cancel shares the volatile connection field with fetch and can disconnect it.
 */
package com.cylenia.android.pingdomapp.com;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.cylenia.android.pingdomapp.utility.CrashlyticsLog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HTTPFetcher {

    private static final String TAG = HTTPFetcher.class.getSimpleName();
    /**
     * When true, the method, URL, non-credential headers and encoded query of each request go to
     * the Android log.
     */
    private static final boolean LOG_ENABLED = true;

    /**
     * Both timeouts are applied in setConnectionProperties; 60 * 1000 = 60000 ms for each of
     * connecting and reading.
     */
    private static final int READ_TIMEOUT = 60 * 1000;                            // 60 sec in milliseconds
    private static final int CONNECT_TIMEOUT = 60 * 1000;                            // 60 sec in milliseconds

    public enum HTTPMethod {GET, POST, PUT, DELETE}

    /**
     * Assigned by fetch and read by cancel, and volatile so that a cancel on another thread sees
     * the connection fetch just opened; invalidate sets it back to null before every request.
     */
    private volatile HttpURLConnection mConnection;

    /**
     * Results of the latest fetch, which invalidate resets to -1, null and null; -1 remains when
     * no status could be parsed, even if no exception was recorded.
     */
    private int mResponseCode;
    private byte[] mResponseData;
    private Exception cause;

    public int getResponseCode() {
        return mResponseCode;
    }

    public byte[] getResponseData() {
        return mResponseData;
    }

    public Exception getCause() {
        return cause;
    }

    /**
     * Disconnects the connection fetch currently holds, if there is one; the lock only serializes
     * cancel calls, since fetch does not take it.
     */
    public void cancel() {
        synchronized (this) {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
    }

    /**
     * The order matters: headers, credentials and request logging must come before the body is
     * written or connect is called, because HttpURLConnection rejects property changes once it is
     * connected. For POST and PUT, getOutputStream in setBodyIfNeeded already connects, so the
     * later connect call is ignored. The finally block disconnects on success and failure alike.
     */
    public void fetch(HTTPRequest httpRequest) {
        invalidate();
        try {
            mConnection = openURLConnection(httpRequest);
            setConnectionProperties();
            setHttpHeaders(httpRequest);
            authorize(httpRequest.getUsername(), httpRequest.getPassword());
            logHttpRequestIfEnabled();
            setBodyIfNeeded(httpRequest.getParameters());
            connect();
            getResponse();
            logRequestSuccessfullyFinished(httpRequest, mResponseCode, mResponseData);
        } catch (OpenUrlConnectionException | GetResponseException | UrlConnectException | SetBodyException e) {
            cause = e;
            e.printStackTrace();
            logRequestFailed(httpRequest, cause);
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
    }

    /**
     * Logs a one-line summary through CrashlyticsLog with the body size only, e.g.
     * "request={status=SUCCESS, GET <uri>, headers=..., responseCode=200, content=512 bytes}".
     */
    private static void logRequestSuccessfullyFinished(HTTPRequest request, int responseCode, byte[] responseData) {
        StringBuilder builder = new StringBuilder();
        builder.append("request={status=SUCCESS, ");
        builder.append(request.getHttpMethod()).append(" ").append(request.getUri()).append(", ");
        builder.append("headers=").append(request.getHttpHeaders()).append(", ");
        builder.append("responseCode=").append(responseCode).append(", ");
        builder.append("content=");
        if (responseData != null) {
            builder.append(responseData.length).append(" bytes");
        } else {
            builder.append("null");
        }
        builder.append("}");
        CrashlyticsLog.log(TAG, builder.toString());
    }

    /**
     * Same summary as on success, with the exception's toString in place of the response fields.
     */
    private static void logRequestFailed(HTTPRequest request, Exception cause) {
        StringBuilder builder = new StringBuilder();
        builder.append("request={status=FAILED, ");
        builder.append(request.getHttpMethod()).append(" ").append(request.getUri()).append(", ");
        builder.append("headers=").append(request.getHttpHeaders()).append(", ");
        builder.append("exception=").append(cause);
        builder.append("}");
        CrashlyticsLog.log(TAG, builder.toString());
    }

    /**
     * Chooses the URL form and output mode from the method; initCause keeps the IOException from
     * URL parsing or openConnection attached, and the cast is needed because initCause returns
     * Throwable.
     */
    private HttpURLConnection openURLConnection(HTTPRequest httpRequest) throws OpenUrlConnectionException {
        try {
            HttpURLConnection connection = null;
            switch (httpRequest.httpMethod) {
                case GET:
                    connection = openGetURLConnection(httpRequest.getUri(),
                            httpRequest.getParameters());
                    break;
                case POST:
                    connection = openPostURLConnection(httpRequest.getUri(),
                            httpRequest.getParameters());
                    break;
                case PUT:
                    connection = openPutURLConnection(httpRequest.getUri(),
                            httpRequest.getParameters());
                    break;
                case DELETE:
                    connection = openDeleteURLConnection(httpRequest.getUri(),
                            httpRequest.getParameters());
                    break;
            }
            return connection;
        } catch (IOException e) {
            throw (OpenUrlConnectionException) new OpenUrlConnectionException().initCause(e);
        }
    }

    /**
     * Appends the encoded parameters as a query only when there are any, e.g. {a=1, b="x y"} gives
     * uri?a=1&b=x+y, and plain uri for an empty Bundle; doOutput false keeps setBodyIfNeeded from
     * writing a body.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private HttpURLConnection openGetURLConnection(Uri uri, Bundle bundle) throws IOException {
        String query = urlEncodedQueryFromBundle(bundle);
        URL url;
        if (query.length() == 0) {
            url = new URL(uri.toString());
        } else {
            url = new URL(uri.toString() + "?" + query);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoOutput(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * The URL is the Uri unchanged; doOutput true makes setBodyIfNeeded send the parameters as the
     * request body.
     */
    private HttpURLConnection openPostURLConnection(Uri uri, Bundle bundle) throws IOException {
        URL url = new URL(uri.toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Built the same way as POST, so the parameters also travel as a url-encoded body.
     */
    private HttpURLConnection openPutURLConnection(Uri uri, Bundle bundle) throws IOException {
        URL url = new URL(uri.toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        return connection;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private HttpURLConnection openDeleteURLConnection(Uri uri, Bundle bundle) throws IOException {
        String query = urlEncodedQueryFromBundle(bundle);
        URL url;
        if (query.length() == 0) {
            url = new URL(uri.toString());
        } else {
            url = new URL(uri.toString() + "?" + query);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("DELETE");
        connection.setDoOutput(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * The "connection: close" header asks the server to close after the response; a caller header
     * with the same key, set later in setHttpHeaders, replaces it.
     */
    private void setConnectionProperties() {
        mConnection.setRequestProperty("connection", "close");
        mConnection.setReadTimeout(READ_TIMEOUT);
        mConnection.setConnectTimeout(CONNECT_TIMEOUT);
    }

    /**
     * Copies each header entry with getString, so setRequestProperty replaces any earlier value
     * for the same key.
     */
    private void setHttpHeaders(HTTPRequest httpRequest) {
        Bundle bundle = httpRequest.getHttpHeaders();
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            mConnection.setRequestProperty(key, bundle.getString(key));
        }
    }

    /**
     * Sends Basic credentials only when both parts are non-null; NO_WRAP keeps a trailing newline
     * out of the header value, e.g. "ab:cd" becomes "Basic YWI6Y2Q=".
     */
    private void authorize(String username, String password) {
        if (username != null && password != null) {
            String userandpass = username + ":" + password;
            String basicheader = Base64.encodeToString(userandpass.getBytes(), Base64.NO_WRAP);
            mConnection.setRequestProperty("Authorization", "Basic " + basicheader);
        }
    }

    private void connect() throws UrlConnectException {
        try {
            mConnection.connect();
        } catch (IOException e) {
            throw new UrlConnectException();
        }
    }

    private void invalidate() {
        mConnection = null;
        mResponseCode = -1;
        mResponseData = null;
        cause = null;
    }

    /**
     * Only POST and PUT connections have doOutput set; closing the writer flushes the UTF-8 text
     * into the stream, and an empty Bundle yields an empty body.
     */
    private void setBodyIfNeeded(Bundle bundle) throws SetBodyException {
        if (mConnection.getDoOutput()) {
            try {
                OutputStream dataOutput = mConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dataOutput, "utf-8"));
                writer.write(urlEncodedQueryFromBundle(bundle));
                writer.close();
                dataOutput.close();
            } catch (IOException e) {
                throw new SetBodyException();
            }
        }
    }

    /**
     * HttpURLConnection's getInputStream throws for error statuses such as 404, so the body is
     * then read from getErrorStream, which can be null and then gives an empty array. If
     * getResponseCode itself fails, the code is parsed from the raw status line.
     */
    private void getResponse() throws GetResponseException {
        if (mConnection != null) {
            if (mConnection.getDoInput()) {
                InputStream inputStream;
                try {
                    inputStream = mConnection.getInputStream();
                } catch (IOException e1) {
                    inputStream = mConnection.getErrorStream();
                }
                mResponseData = readBytesFromInputStream(inputStream);
                Log.i(TAG, "Response data: " + new String(mResponseData));
                try {
                    mResponseCode = mConnection.getResponseCode();
                    Log.i(TAG, "Response code: " + mResponseCode);
                } catch (IOException e1) {
                    String resp = null;
                    // The status-line accessor depends on the SDK level: the header field named
                    // null on newer levels, and index 0 on older ones.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        if (mConnection != null) {
                            resp = mConnection.getHeaderField(null);
                        }
                    } else {
                        if (mConnection != null) {
                            resp = mConnection.getHeaderField(0);
                        }
                    }
                    if (resp != null) {
                        // Only a three-part line is parsed: "HTTP/1.1 200 OK" yields 200, but
                        // "HTTP/1.1 404 Not Found" splits into four parts and leaves the code at
                        // -1.
                        String[] respLine = resp.split(" ");
                        if (respLine.length == 3) {
                            mResponseCode = Integer.valueOf(respLine[1]);
                        }
                        Log.i(TAG, "Response code: " + mResponseCode);
                    } else if (e1.getMessage() != null && e1.getMessage().contains("authentication challenge")) {
                        mResponseCode = 401;
                    } else {
                        throw new GetResponseException();
                    }
                }
            }
        }
    }

    /**
     * Skips entries whose key or value is null and turns each value into text with String.valueOf,
     * so an int 10 and a boolean true give "limit=10&flag=true", in keySet order. A null or empty
     * Bundle returns "", which the GET and DELETE openers check before adding "?".
     */
    private String urlEncodedQueryFromBundle(Bundle bundle) {
        String query = "";
        if (bundle != null && bundle.keySet().size() > 0) {
            List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                if (key != null && object != null) {
                    nameValuePairs.add(new BasicNameValuePair(key,
                            String.valueOf(bundle.get(key))));
                }
            }
            query = URLEncodedUtils.format(nameValuePairs, "utf-8");
            if (query == null) {
                query = "";
            }
            if (LOG_ENABLED) {
                Log.i(TAG, "query: " + query);
            }
        }
        return query;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; a null stream, or an IOException part-way,
     * gives an empty array, and any bytes read before the error are dropped.
     */
    private byte[] readBytesFromInputStream(InputStream inputStream) {
        byte[] response;
        if (inputStream == null) {
            response = new byte[]{};
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];

            try {
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            } catch (IOException e) {
                return new byte[]{};
            }
            response = buffer.toByteArray();
        }
        return response;

    }

    /**
     * HttpURLConnection's getRequestProperties throws once it is connected, which is one reason
     * this runs before the body is written and before connect.
     */
    private void logHttpRequestIfEnabled() {
        if (LOG_ENABLED) {
            String msg = "Http request\n";
            msg += mConnection.getRequestMethod() + " " + mConnection.getURL().toString() + "\n";

            msg += "Http headers:\n";
            Map<String, List<String>> props =
                    mConnection.getRequestProperties();
            for (String field : props.keySet()) {
                // credentials must not end up in the log
                if ("Authorization".equalsIgnoreCase(field)) {
                    continue;
                }
                msg += field + " : " + String.valueOf(props.get(field)) + "\n";
            }

            Log.i(TAG, msg);
        }
    }

    /**
     * Each inner exception marks the stage that failed; they are non-static, so every instance is
     * tied to a fetcher.
     */
    public class OpenUrlConnectionException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public class UrlConnectException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public class SetBodyException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public class GetResponseException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
