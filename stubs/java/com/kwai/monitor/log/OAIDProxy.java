package com.kwai.monitor.log;

/** Stand-in for Kuaishou's monitor SDK (com.kwai.monitor.log): where it asks for the device's OAID. */
public interface OAIDProxy {
    String getOAID();
}
