/*
 * Holds one process-wide instance that carries an OkHttpClient, the Application, a main-thread
 * Handler, a user-agent string and shared params and headers, plus static factories that start one
 * request builder per HTTP method. init creates the instance once, with a logging interceptor at
 * BODY level when debug is set and NONE otherwise, and one-minute read, write and connect
 * timeouts. Later init calls return the existing instance unchanged. getInstance falls back to
 * init with no Application, while getUserAgent reads instance.ua directly and so needs the
 * instance to exist first.
 */
package com.ys.soul;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.ys.soul.interceptor.HttpLoggingInterceptor;
import com.ys.soul.model.HttpHeaders;
import com.ys.soul.model.HttpParams;
import com.ys.soul.request.DeleteRequest;
import com.ys.soul.request.GetRequest;
import com.ys.soul.request.HeadRequest;
import com.ys.soul.request.OptionsRequest;
import com.ys.soul.request.PatchRequest;
import com.ys.soul.request.PostRequest;
import com.ys.soul.request.PutRequest;
import com.ys.soul.request.TraceRequest;
import com.ys.soul.utils.WebViewUtils;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class Soul {

    /**
     * Null until init or getInstance runs; after that every init call returns this same object.
     */
    protected static Soul instance;
    public OkHttpClient okHttpClient;
    public Application application;
    public Handler mainHandler;
    /**
     * Starts empty so the isEmpty check in getUserAgent triggers the first lookup; if the fallback
     * property is null, isEmpty stays true and the next call tries again.
     */
    public String ua = "";    

     
    /**
     * Used as the seconds value for all three client timeouts in init.
     */
    public static final long SECONDS_ONE_MINUTE = 60;

     
    public static final long MILLISECONDS_REFRESH = 300;

    /**
     * Private so that instances come only from init.
     */
    private Soul() {
    }

    public static Soul init(Application application) {
        // Delegates with debug false, so the logging interceptor is built at Level.NONE.
        return init(application, false);
    }

     
    /**
     * Only the first call does any work: an application or debug flag passed on a later call is
     * ignored, and a null application is stored as is.
     */
    public static Soul init(Application application, boolean debug) throws NullPointerException {
        if (instance == null) {
            instance = new Soul();
            instance.application = application;
            // Bound to the main looper so runnables posted here, such as the callbacks from
            // AbsCall, run on the UI thread.
            instance.mainHandler = new Handler(Looper.getMainLooper());

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("Soul");
            loggingInterceptor.setPrintLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            loggingInterceptor.setColorLevel(Level.INFO);

            // addInterceptor registers the logger as an OkHttp application interceptor, and each
            // of the three timeouts is 60 seconds.
            instance.okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .readTimeout(Soul.SECONDS_ONE_MINUTE, TimeUnit.SECONDS)
                    .writeTimeout(Soul.SECONDS_ONE_MINUTE, TimeUnit.SECONDS)
                    .connectTimeout(Soul.SECONDS_ONE_MINUTE, TimeUnit.SECONDS)
                    .build();
        }
        return instance;
    }

     
    /**
     * If init has not run yet, this creates the instance with no Application and logging
     * off.
     */
    public static Soul getInstance() {
        if (instance == null) {
            Soul.init(null, false);
        }
        return instance;
    }

     
    /**
     * Returns a fresh builder on every call; no state of the Soul instance is read here.
     */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

     
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

     
    public static <T> PutRequest<T> put(String url) {
        return new PutRequest<>(url);
    }

     
    public static <T> HeadRequest<T> head(String url) {
        return new HeadRequest<>(url);
    }

   
    public static <T> DeleteRequest<T> delete(String url) {
        return new DeleteRequest<>(url);
    }

     
    public static <T> OptionsRequest<T> options(String url) {
        return new OptionsRequest<>(url);
    }

    
    public static <T> PatchRequest<T> patch(String url) {
        return new PatchRequest<>(url);
    }

   
    public static <T> TraceRequest<T> trace(String url) {
        return new TraceRequest<>(url);
    }

    private HttpParams commonParams;
    private HttpHeaders commonHeaders;

    public HttpParams getCommonParams() {
        return commonParams;
    }
     
    /**
     * Merges into a lazily created HttpParams, so getCommonParams returns null until the first add.
     */
    public Soul addCommonParams(HttpParams params) {
        if (commonParams == null) commonParams = new HttpParams();
        commonParams.put(params);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }
     
    /**
     * Merges into a lazily created HttpHeaders, so getCommonHeaders returns null until the first add.
     */
    public Soul addCommonHeaders(HttpHeaders headers) {
        if (commonHeaders == null) commonHeaders = new HttpHeaders();
        commonHeaders.put(headers);
        return this;
    }

     
    /**
     * The user agent is resolved only once; a non-empty ua is kept. instance is dereferenced
     * directly, so it must already exist.
     */
    public static Soul getUserAgent(Application application) {
        if (TextUtils.isEmpty(instance.ua)) {
            // Runs before WebSettings is called so the WebView data directory is set up first.
            WebViewUtils.initWebViewDataDirectory(application);
             
            try {
                instance.ua = WebSettings.getDefaultUserAgent(application);
            } catch (Exception e) {
                // Falls back to the JVM http.agent property when the WebView default cannot be
                // read; that value may be null.
                instance.ua = System.getProperty("http.agent");
            }
        }
        return instance;
    }

}
