/*
 * Extends JsonCallback so that a failed request shows a toast. If the response body parses as an
 * ApiResponse, its msg is shown. Otherwise the status code and the request URL's query parts are
 * sent to a fixed error-log endpoint, and a generic network error toast follows. Nothing is shown
 * when context is null.
 */
package com.ys.b.app;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

/**
 *封装网络异常，进行一个上报请求，
 */

public class NetworkErrorCallback<T> extends JsonCallback<T> {
    public Context context;
    public String requestUrl;
    public int statusCode;
    public int resultFlag;
    public Boolean reported = false;

    public  NetworkErrorCallback (TypeToken<T> type, Context act) {
        super(type);
        this.context = act;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        if (this.context != null) {
            try {
                Gson gson = new Gson();
                reported = false;
                // A null body, or one that is not ApiResponse JSON, throws here and falls into the
                // reporting path.
                ApiResponse post = gson.fromJson(response.body().toString(), ApiResponse.class);
                Toast.makeText(this.context, post.msg, Toast.LENGTH_SHORT).show();
            } catch(Exception exp) {
                exp.printStackTrace();
                try {
                    statusCode = response.getRawResponse().code();
                    requestUrl = response.getRawResponse().request().url().toString();
                    // A URL without '?' makes indexOf return -1 and substring throw; the inner
                    // catch swallows it and the toast below still shows.
                    String orginReq = requestUrl.substring(0, requestUrl.indexOf("?"));
                    // Fixed offsets after the '?': e.g. base?t=0123456789&o=abc gives req_t
                    // 0123456789 and req_o abc.
                    String encrypt_t = requestUrl.substring(orginReq.length() + 3, orginReq.length() + 13);
                    String encrypt_o = requestUrl.substring(orginReq.length() + 16, requestUrl.length());
                    // resultFlag is 1 when the server answered 200 but the body could not be
                    // parsed, and 0 for any other status.
                    if (statusCode == 200) {
                        resultFlag = 1;
                    } else {
                        resultFlag = 0;
                    }
                    String postUrl = "https://www.game.example/api/insdk/anderrlog?&req_url=" + orginReq
                            + "&req_t=" + encrypt_t +
                            "&req_o=" + encrypt_o +
                            "&req_msg=网络异常，请检查网络连接&req_result=" +
                            resultFlag +
                            "&req_server_code=" + statusCode;
                    if (reported) {
                        return ;
                    }
                    // The report's own callback overrides both methods without calling super, so a
                    // failed report does not trigger another report; either way it sets reported
                    // on the outer callback.
                    Soul.get(postUrl).execute(new NetworkErrorCallback<String>(new TypeToken<String>() {}, this.context) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            NetworkErrorCallback.this.reported = true;
                        }
                        @Override
                        public void onError(Response<String> response) {
                            NetworkErrorCallback.this.reported = true;
                        }
                    });
                } catch(Exception ec) {
                    ec.printStackTrace();
                }
                Toast.makeText(this.context, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
