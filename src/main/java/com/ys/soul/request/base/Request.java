package com.ys.soul.request.base;

import android.text.TextUtils;

import com.ys.soul.Soul;
import com.ys.soul.adapter.CallImpl;
import com.ys.soul.callback.Callback;
import com.ys.soul.convert.Converter;
import com.ys.soul.model.HttpHeaders;
import com.ys.soul.model.HttpParams;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * One HTTP request on Soul's shared client. It starts with Soul's common params, headers
 * and user agent; GET-like methods put the params in the query, POST, PUT and PATCH send
 * them as a form.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final String method;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    protected Converter<T> converter;

    /**
     * Common headers go in before the user agent, so a non-empty ua replaces any User-Agent among
     * them. An empty ua adds no header.
     */
    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
        Soul soul = Soul.getInstance();
        if (soul.getCommonParams() != null) params.put(soul.getCommonParams());
        if (soul.getCommonHeaders() != null) headers.put(soul.getCommonHeaders());
        if (!TextUtils.isEmpty(soul.ua)) headers.headersMap.put("User-Agent", soul.ua);
    }

    /**
     * Returns this as R so calls chain on the subclass type, for example new
     * PostRequest<>(url).params("a", "1").
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /**
     * No retries: these GETs change state on the server (login, bind, gifts), so a timed-out one
     * is not sent again.
     */
    public int getRetryCount() {
        return 0;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public okhttp3.Call getRawCall() {
        // OkHttp requires a body for POST, PUT and PATCH and rejects one for GET or HEAD. So these
        // three get a form, even an empty one, and every other method gets null.
        boolean form = "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method);
        // HttpUrl.get throws on a malformed url. A query already in the url is kept, and the
        // params are appended after it.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            // Every value of a key is sent. For example, a=1 and a=2 give "a=1&a=2" in the query
            // or two form fields.
            for (String value : entry.getValue()) {
                if (form) body.add(entry.getKey(), value);
                else query.addQueryParameter(entry.getKey(), value);
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(query.build())
                .method(method, form ? body.build() : null);
        // header() replaces an earlier value of the same name, so each header goes out once.
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return Soul.getInstance().okHttpClient.newCall(builder.build());
    }

    /**
     * Blocking; the caller reads and closes the reply.
     */
    public okhttp3.Response execute() throws IOException {
        return getRawCall().execute();
    }

    /**
     * Results come back on the main thread. The callback is also the converter, so AbsCall's
     * errno check (made for JsonConvert only) stays off: a reply that the server refuses with
     * HTTP 200 and another errno reaches onSuccess, where the callers test isSuccess(). The
     * callback has its own type because most callers make the request without a type witness.
     */
    @SuppressWarnings("unchecked")
    public <E> void execute(Callback<E> callback) {
        // Callback<E> cannot be cast straight to Callback<T>, so the cast goes through the
        // wildcard type.
        Callback<T> typed = (Callback<T>) (Callback<?>) callback;
        // Set before the call starts, so the reply is converted by this callback.
        converter = typed;
        new CallImpl<>(this, false).execute(typed);
    }
}
