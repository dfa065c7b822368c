package com.sysavex.doctor.net;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one HTTP client, over loopj's AsyncHttpClient. Every request carries the auth params
 * (atk) added after login, until they are cleared on logout. Results reach the NetworkResponse on
 * the main thread: onStart, then onSuccess(body) or onFailure(message), then onFinish.
 */
public class HttpClient {

    private static HttpClient instance;

    private AsyncHttpClient asyncHttpClient;
    private HashMap<String, String> authParams = new HashMap<String, String>();

    private HttpClient() {
        asyncHttpClient = new AsyncHttpClient() {
            // loopj hands every request the one shared HttpContext; two requests at once then read
            // each other's connection from it ("Adapter is detached"). Each gets its own on top.
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                    Context context) {
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                        contentType, responseHandler, context);
            }
        };
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public void addAuthParams(HashMap<String, String> params) {
        authParams.putAll(params);
    }

    public void clearAuthParams() {
        authParams.clear();
    }

    public void post(String url, NetworkResponse response) {
        post(url, new RequestParams(), response);
    }

    /**
     * Form POST of params plus the auth params. A value the caller already set (e.g. its own atk)
     * is kept.
     */
    public void post(String url, RequestParams params, NetworkResponse response) {
        putAuthParams(params);
        asyncHttpClient.post(url, params, new ResponseHandler(response));
    }

    /**
     * Multipart POST: the bytes as a file part "file" (head.jpg, image/jpeg), the auth params as
     * form parts.
     */
    public void uploadFile(String url, byte[] data, NetworkResponse response) {
        RequestParams params = new RequestParams();
        params.put("file", new ByteArrayInputStream(data), "head.jpg", "image/jpeg");
        putAuthParams(params);
        asyncHttpClient.post(url, params, new ResponseHandler(response));
    }

    /**
     * Synchronous GET of url into fullFileName, so it must run on a worker thread. The progress
     * file of a one-block ProgressWriter is kept while downloading and removed at the end.
     *
     * @return true when the whole body was saved
     */
    public boolean download(String url, String fullFileName) {
        File file = new File(fullFileName);
        file.getParentFile().mkdirs();
        ProgressWriter progressWriter = new ProgressWriter(1, fullFileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                progressWriter.updateProgress(0, total);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            progressWriter.dispose();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void putAuthParams(RequestParams params) {
        for (Map.Entry<String, String> entry : authParams.entrySet()) {
            if (!params.has(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Bound to the main looper, so the callbacks run on the main thread whoever sent the request.
     */
    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private NetworkResponse response;

        ResponseHandler(NetworkResponse response) {
            super(Looper.getMainLooper());
            this.response = response;
        }

        @Override
        public void onStart() {
            response.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            response.onSuccess(TextHttpResponseHandler.getResponseString(responseBody, DEFAULT_CHARSET));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (statusCode == 0) {
                response.onFailure("网络连接失败");
            } else {
                response.onFailure("服务器错误(" + statusCode + ")");
            }
        }

        @Override
        public void onFinish() {
            response.onFinish();
        }
    }
}
