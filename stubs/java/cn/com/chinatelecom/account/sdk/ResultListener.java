package cn.com.chinatelecom.account.sdk;

/** Stand-in for China Telecom's one-click sign-in SDK: receives each answer as a JSON string. */
public interface ResultListener {
    void onResult(String json);
}
