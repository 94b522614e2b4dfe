package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for UC's gism SDK (com.gism.sdk): builds one event as its named fields. */
public class GismEventBuilder {
    private final Map<String, String> fields = new LinkedHashMap<>();

    private GismEventBuilder(String event) {
        fields.put("event", event);
    }

    public static GismEventBuilder onCustomEvent() {
        return new GismEventBuilder("custom");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public GismEventBuilder action(String action) {
        return putKeyValue("action", action);
    }

    public GismEventBuilder putKeyValue(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return putKeyValue("success", String.valueOf(success));
    }

    public GismEventBuilder payAmount(float amount) {
        return putKeyValue("amount", String.valueOf(amount));
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return putKeyValue("success", String.valueOf(success));
    }

    public GismEventBuilder registerType(String type) {
        return putKeyValue("type", type);
    }

    public Map<String, String> build() {
        return fields;
    }
}
