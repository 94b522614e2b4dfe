/*
 * Sends form POST and query-string GET requests on background threads and delivers their results
 * on the thread that created the instance. Each request runs on a new thread, which puts the
 * response body or an error text into a Message and sends it to the handler. The handler parses
 * POST bodies into an ApiResult, passes GET bodies on as a string, or shows a toast on failure,
 * and then hides the loading dialog. The RequestAction given at construction supplies the path
 * appended to every URL and the tag passed back to the HttpResultListener, so one instance serves
 * one kind of request.
 */
package com.xy.common.xysdk.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http网络请求类
 */
public class XYHttpUtils<T> {
    /**
     * The worker threads use these codes in Message.what, and the handler picks how to treat the
     * body from them.
     */
    public static final int SUCCESS_POST_MSG = 1;
    public static final int SUCCESS_GET_MSG = 2;
    public static final int FAILED_MSG = 3;

    // 请求超时时间
    public static final int CONNECT_TIME_OUT = 20000; // 连接超时时间

    public static final int READ_TIME_OUT = 20000; // 读取超时时间

    public static final String HOST = "http://adapi.example";

    private HttpResultListener<T> listener = null;

    /**
     * Its action field is appended to every URL, and the object itself is handed back in each
     * onResult call.
     */
    private RequestAction action = null;

    public XYHttpUtils(HttpResultListener<T> listener, RequestAction action) {
        this.action = action;
        this.listener = listener;

    }

    /**
     * Built during construction with the no-argument Handler constructor, which binds to the
     * current thread's Looper; the instance must therefore be created on a thread with a Looper,
     * such as the main thread, where all listener calls then run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            switch (msg.what) {
                case SUCCESS_POST_MSG:
                    Logger.logDebug("data:" + data);
                    ApiResult apiResult = new ApiResult();
                    try {
                        // The body must be a JSON object with ret, msg and data; if parsing fails
                        // partway, the ApiResult keeps whichever fields were already set and the
                        // listener still receives it.
                        JSONObject json = new JSONObject(data);
                        apiResult.setRet(json.getInt("ret"));
                        apiResult.setMsg(json.get("msg").toString());
                        apiResult.setData(json.get("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onResult(action, apiResult);
                    break;
                case SUCCESS_GET_MSG:
                    // GET results skip parsing, and the listener receives the raw body string.
                    listener.onResult(action, data);
                    break;
                case FAILED_MSG:
                    String message = "";
                    // The worker threads always send a String here; an empty one is replaced by a
                    // fixed fallback text.
                    if (StringUtils.isEmpty(msg.obj.toString())) {
                        message = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6...";
                    } else {
                        message = msg.obj.toString();
                    }
                    // Failures only show a toast through SdkGlobals.context; the listener is not
                    // notified.
                    Toast.makeText(SdkGlobals.context, message,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Runs after every message, so each request that reaches the handler closes the dialog
            // opened by enqueueWithDialog.
            ActivityStack.hideDialog();

        }
    };

    private void doPost(final String url, final Map<String, String> params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Returns without posting any message, so neither the listener nor hideDialog
                    // runs for this request.
                    if (StringUtils.isEmpty(url) || params == null) {
                        return;
                    }
                    // Each map entry becomes one form field, in the map's iteration order.
                    Iterator<Entry<String, String>> iter = params.entrySet().iterator();
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }

                    HttpClient httpclient = new DefaultHttpClient();
                    // 设置连接超时时间
                    httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIME_OUT);
                    // 设置读取超时时间
                    httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);

                    // The request address is the given base URL with action.action appended
                    // directly, with no separator added.
                    HttpPost httpPost = new HttpPost(url + action.action);

                    // An empty map sends the POST with no body.
                    if (!pairs.isEmpty()) {

                        httpPost.setEntity(new UrlEncodedFormEntity(pairs));

                    }


                    HttpResponse httpResp = httpclient.execute(httpPost);

                    if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        HttpEntity entity = httpResp.getEntity();

                        // A 200 reply with no entity posts no message, so the handler does not run
                        // for it.
                        if (entity != null) {

                            InputStream instream = entity.getContent();

                            BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));

                            StringBuilder sb = new StringBuilder();

                            String line = null;

                            // readLine strips line breaks and nothing adds them back, so a
                            // multi-line body arrives as one line.
                            while ((line = reader.readLine()) != null) {

                                sb.append(line);

                            }

                            String result = sb.toString().trim();



                            Message message = new Message();

                            message.what = SUCCESS_POST_MSG;

                            message.obj = result;

                            handler.sendMessage(message);

                        }
                    } else {
                        // Any status other than 200 becomes a failure message that carries the
                        // code, such as "http connet failed:500".
                        Logger.logError("code:" + httpResp.getStatusLine().getStatusCode() + "," + httpResp);

                        Message message = new Message();

                        message.what = FAILED_MSG;

                        message.obj = "http connet failed:" + httpResp.getStatusLine().getStatusCode();

                        handler.sendMessage(message);
                    }
                } catch (UnsupportedEncodingException e) {

                    Message message = new Message();

                    message.what = FAILED_MSG;

                    message.obj = "http connet failed UnsupportedEncodingException:" + e.getMessage();

                    handler.sendMessage(message);
                } catch (IllegalStateException e) {

                    Message message = new Message();

                    message.what = FAILED_MSG;

                    message.obj = "http connet failed IllegalStateException:" + e.getMessage();

                    handler.sendMessage(message);
                } catch (IOException e) {

                    Message message = new Message();

                    message.what = FAILED_MSG;

                    message.obj = "http connet failed IOException:" + e.getMessage();

                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 请求接口
     * @param url
     *            接口
     * @param params
     *            参数
     */
    public void doPostRequest(String url, Map<String, String> params) {
        // The dialog is queued before the thread starts and is hidden when the handler processes
        // the result.
        ActivityStack.enqueueWithDialog(action);
        doPost(url, params);
    }

    /**
     * 请求接口(是否弹出提示框)
     */
    public void doPostRequest(String url,Map<String,String> params,boolean isDialog){
        // Without a dialog, the handler still calls hideDialog when the result arrives.
        if(isDialog){
            ActivityStack.enqueueWithDialog(action);
        }
        doPost(url,params);
    }

    /**
     * 请求Get接口
     */
    public void doGetRequest(final String url, final HashMap<String, String> param) {
        // An empty URL, null map or empty map ends the call before any dialog is shown or thread
        // started.
        if (StringUtils.isEmpty(url) || param == null || param.size() == 0) {
            return;
        }

        final StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append(action.action);

        Iterator<Entry<String, String>> entryIteratorOfMap = param.entrySet().iterator();
        // Pairs are always joined with '&', never '?', so any '?' must already be part of url or
        // action.action.
        sb.append("&");
        while (entryIteratorOfMap.hasNext()) {
            Entry<String, String> entryOfMap = entryIteratorOfMap.next();

            // Keys and values are appended as given, without URL encoding, in HashMap order.
            sb.append(entryOfMap.getKey()).append("=").append(entryOfMap.getValue()).append("&");
        }

        // With a non-empty map the last character is always the trailing '&', which is removed: a
        // map {a=1} gives url + action.action + "&a=1".
        if (sb.lastIndexOf("&") == sb.length() - 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // The dialog is queued only after validation passes, so rejected calls never show it.
        ActivityStack.enqueueWithDialog(action);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed address throws MalformedURLException, an IOException, and is
                    // reported through the IOException branch below.
                    URL requestUrl = new URL(sb.toString());
                    
                    Logger.logDebug("get url:" + sb.toString());

                    HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();

                    conn.setRequestMethod("GET");

                    conn.setConnectTimeout(CONNECT_TIME_OUT);

                    conn.setReadTimeout(READ_TIME_OUT);

                    conn.setDoOutput(false);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    // getResponseCode sends the request and waits for the status line, within the
                    // timeouts set above.
                    int code = conn.getResponseCode();
                    
                    Logger.logDebug("url:" + sb.toString() + " ,responseCode=" + code);
                    
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = conn.getInputStream();
                        int ch;
                        // The body is read one byte at a time into memory before it is decoded.
                        while ((ch = inStream.read()) != -1) {
                            outputStream.write(ch);
                        }
                        outputStream.flush();
                        byte[] result = outputStream.toByteArray();
                        // Bytes are decoded with the platform default charset, unlike the POST
                        // path, which reads UTF-8.
                        String body = new String(result, 0, result.length);
                        
                        Message message = new Message();
                        message.what = SUCCESS_GET_MSG;
                        message.obj = body;
                        handler.sendMessage(message);

                    } else {
                        Message message = new Message();
                        message.what = FAILED_MSG;
                        message.obj = "http connet failed:" + code;
                        handler.sendMessage(message);
                    }

                } catch (UnsupportedEncodingException e) {

                    Message message = new Message();
                    message.what = FAILED_MSG;
                    message.obj = "http connet failed UnsupportedEncodingException:" + e.getMessage();
                    handler.sendMessage(message);

                } catch (IllegalStateException e) {
                    Message message = new Message();
                    message.what = FAILED_MSG;
                    message.obj = "http connet failed IllegalStateException:" + e.getMessage();
                    handler.sendMessage(message);

                } catch (IOException e) {
                    // Connection, timeout and read errors arrive here and are shown as a toast,
                    // the same way a bad status is.
                    Message message = new Message();
                    message.what = FAILED_MSG;
                    message.obj = "http connet failed IOException:" + e.getMessage();
                    handler.sendMessage(message);

                }
            }
        }).start();
    }

}
