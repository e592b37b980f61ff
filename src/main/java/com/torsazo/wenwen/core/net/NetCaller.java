/*
 * Runs one HTTP request with Apache HttpClient and returns the response body as a string. A caller
 * is configured first with URL, params, headers, an optional auth token and an optional JSON or
 * file body. call(Method) then checks connectivity, builds the request and runs it on a fresh
 * single-thread executor, waiting no longer than the timeout. Params and the auth token always go
 * into the query string; POST and PUT also send a body, choosing file first, then JSON, then
 * params as a form. Only status 200 yields content; any other status makes call throw, and
 * getResponseCode still holds the status.
 */
package com.torsazo.wenwen.core.net;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.exception.LocalGeneralException;
import com.torsazo.wenwen.core.exception.NetworkException;
import com.torsazo.wenwen.core.exception.NetworkTimeoutException;
import com.torsazo.wenwen.core.exception.ServerGeneralException;
import com.torsazo.wenwen.core.manager.NetworkManager;
import com.torsazo.wenwen.core.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NetCaller {
    private static final String TAG = "NetCaller";
    private static final String TEXT_CONTENT_TYPE = "text/plain; charset=\"UTF-8\"";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=\"UTF-8\"";
    /**
     * Milliseconds, so 20 seconds; exceuteHttpRequest waits this long for the response.
     */
    private static final int DEFAULT_TIMEOUT = 20 * 1000;
    private static final String GZIP = "gzip";
    private static final int BUFFER_SIZE = 1024;
    /**
     * Method name passed with a NetCaller to TaskManager.startAsynTask, together with the Method
     * argument, so that the task can invoke call(Method).
     */
    public static final String CALL_METHOD_NAME = "call";

    public enum Method {
        GET, POST, PUT, DELETE
    }

    private String url;
    private String jsonContent;
    private boolean isJSONContent = false;
    private boolean isForceToFresh = false;
    private boolean isFile = false;
    private boolean isAuthToken;
    private String authToken;
    private String filePath;
    private int timeout = DEFAULT_TIMEOUT;
    private String response;
    private String message;
    private int responseCode;
    private List<NameValuePair> params;
    private List<NameValuePair> headers;

    public NetCaller(String url) {
        isAuthToken = false;
        this.url = url;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
        // Asks for compressed responses; readHttpContent unzips the body when the reply says gzip.
        addHeader("Accept-Encoding", "gzip");
    }

    public boolean isJSONContent() {
        return isJSONContent;
    }

    /**
     * A null argument only clears the flag; the stored string stays but is no longer sent.
     * setAuthToken and setFilePost behave the same way.
     */
    public void setJSONContent(String jsonContent) {
        if (jsonContent != null) {
            this.jsonContent = jsonContent;
            isJSONContent = true;
        } else {
            isJSONContent = false;
        }
    }

    public void setAuthToken(String authToken) {
        if (authToken != null) {
            this.authToken = authToken;
            isAuthToken = true;
        } else {
            isAuthToken = false;
        }
    }

    public boolean isForceToFresh() {
        return isForceToFresh;
    }

    public void setForceToFresh(boolean forceToFresh) {
        isForceToFresh = forceToFresh;
    }

    public boolean isFilePost() {
        return isFile;
    }

    public void setFilePost(String filePath) {
        if (filePath != null) {
            this.filePath = filePath;
            isFile = true;
        } else {
            isFile = false;
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public String call(Method type) throws Exception {
    	NetworkManager networkManager = NetworkManager.getInstance();
		// Checked before anything is built, so no request is attempted while offline.
		if (!networkManager.isNetworkConnected()) {
			throw new NetworkException("No Network available");
		} 
        HttpUriRequest request = null;
        String requestUrl = getUrl();
        // Replacement server: "wenwen.server" takes the place of scheme, host and port.
        if (System.getProperty("wenwen.server") != null) {
            requestUrl = requestUrl.replaceFirst("^\\w+://[^/?]*", System.getProperty("wenwen.server"));
        }
        LogUtil.i(TAG, "requestUrl: " + requestUrl + " method:" + type);
        switch (type) {
            case GET: {
                HttpGet get = new HttpGet(requestUrl);
                request = get;
                // These are the Accept-Encoding entry from the constructor plus any added through
                // addHeader, in the order they were added.
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }
                break;
            }
            case POST: {
                HttpPost post = new HttpPost(requestUrl);
                for (NameValuePair h : headers) {
                    post.addHeader(h.getName(), h.getValue());
                }
                // A file body wins over JSON, and JSON wins over the form; params are already in
                // the URL from getUrl, so with the form body they are sent twice.
                if (isFile) {
                    post.setEntity(new FileEntity(new File(filePath), TEXT_CONTENT_TYPE));
                } else {
                    if (isJSONContent) {
                        StringEntity entity = new StringEntity(jsonContent, "UTF-8");
                        entity.setContentType(JSON_CONTENT_TYPE);
                        post.setEntity(entity);
                    } else {
                        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    }
                }
                request = post;
                break;
            }
            case PUT: {
                HttpPut put = new HttpPut(requestUrl);
                for (NameValuePair h : headers) {
                    put.addHeader(h.getName(), h.getValue());
                }
                if (isFile) {
                    put.setEntity(new FileEntity(new File(filePath), TEXT_CONTENT_TYPE));
                } else {
                    if (isJSONContent) {
                        StringEntity entity = new StringEntity(jsonContent, "UTF-8");
                        entity.setContentType(JSON_CONTENT_TYPE);
                        put.setEntity(entity);
                    } else {
                        put.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    }
                }
                request = put;
                break;
            }
            case DELETE: {
                HttpDelete delete = new HttpDelete(requestUrl);
                for (NameValuePair h : headers) {
                    delete.addHeader(h.getName(), h.getValue());
                }
                request = delete;
                break;
            }
        }
        String content = exceuteHttpRequest(request);
        // Null means the status was not 200 (304 included), since only that case reads the entity.
        if(content == null) {
        	throw new ServerGeneralException("Invalid Server data");
        }

        return content;
    }

    private String exceuteHttpRequest(final HttpUriRequest request) throws Exception {
        // A new executor and client are made for each request; running the client on the worker
        // thread is what lets future.get stop waiting after the timeout.
        ExecutorService service = Executors.newSingleThreadExecutor();
        final HttpClient client = new DefaultHttpClient();
        Callable<HttpResponse> callable = new Callable<HttpResponse>() {
            public HttpResponse call() throws Exception {
                return client.execute(request);
            }
        };
        FutureTask<HttpResponse> future = new FutureTask<HttpResponse>(callable);
        service.execute(future);
        HttpResponse httpResponse = null;
        String content = null;
        try {
            // The timeout bounds only the wait for execute to return; the body is read afterwards
            // on the calling thread by readHttpContent.
            httpResponse = future.get(timeout, TimeUnit.MILLISECONDS);
            responseCode = httpResponse.getStatusLine().getStatusCode();
            switch (responseCode) {
                case 200:
                    // The body has to be read here, before the finally block shuts down the
                    // connection manager that backs the entity stream.
                    content = readHttpContent(httpResponse.getEntity());
                    break;
                case 304:
                    break;
                default:
                    content = null;
            }
        } catch (ExecutionException e) {
            // Failures thrown inside execute, such as connection errors, arrive wrapped in
            // ExecutionException.
            throw new LocalGeneralException(e);
        } catch (TimeoutException e) {
        	// Cancelling interrupts the worker thread; shutdownNow in the finally block then stops
        	// the executor.
        	future.cancel(true);
        	throw new NetworkTimeoutException(e);
        } finally {
            service.shutdownNow();
            client.getConnectionManager().shutdown();
        }
        return content;
    }

    // Builds the request URL with the auth token and all params as query string
    private String getUrl() {
        List<String> list = new ArrayList<String>();
        // The token goes first, so with token "t" and params a=1 and b=2 the parts are
        // "auth_token=t", "a=1", "b=2", joined with "&".
        if(isAuthToken){
        	list.add("auth_token=" + authToken);
        }
        for (NameValuePair p : params) {
            list.add(p.getName() + "=" + p.getValue());
        }
        String paramString = StringUtil.combineString(list, "&");
        // Only spaces are escaped here; values holding &, = or ? must be encoded by the caller, as
        // getShortUrlResponse does.
        paramString = paramString.replaceAll(" ", "%20");
        // With no token and no params, the URL is returned without any "?".
        if(StringUtil.notNullOrEmpty(paramString)) {
        	return url +"?" + paramString;
        }else
        	return url;
    }
    
    private String readHttpContent(HttpEntity entity) throws IOException {
        String contentEncoding = "";
        if(entity.getContentEncoding() != null)
        	contentEncoding = entity.getContentEncoding().getValue();
        LogUtil.i(TAG, "contentEncoding:"+contentEncoding);
        InputStream is = entity.getContent();
        // Matches any Content-Encoding value containing "gzip"; a missing header leaves the empty
        // string and the raw stream.
        if(contentEncoding.contains(GZIP)) {
        	is = new GZIPInputStream(is);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int count = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        // read returns -1 at end of stream, which ends the loop.
        while((count=is.read(buffer, 0, buffer.length)) > 0) {
        	bos.write(buffer, 0, count);
        }
        is.close();
        // Decodes with the platform default charset, not the UTF-8 used for request bodies.
        return new String(bos.toByteArray());
    }
}
