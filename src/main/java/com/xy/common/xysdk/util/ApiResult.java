package com.xy.common.xysdk.util;

/**
 * A {ret, msg, data} reply of XYHttpUtils' POST calls.
 */
public class ApiResult {
    /**
     * The class has only setters; the fields are filled one by one as the reply is parsed.
     */
    private int ret;
    private String msg;
    private Object data;

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
