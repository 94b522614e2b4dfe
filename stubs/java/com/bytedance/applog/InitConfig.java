package com.bytedance.applog;

/** Stand-in for ByteDance's applog SDK (com.bytedance.applog): the app's id and name for the reports. */
public class InitConfig {
    final String aid;
    final String appName;
    String channel;

    public InitConfig(String aid, String appName) {
        this.aid = aid;
        this.appName = appName;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
