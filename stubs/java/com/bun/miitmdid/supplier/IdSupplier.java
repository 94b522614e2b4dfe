package com.bun.miitmdid.supplier;

/** Stand-in for the MSA OAID SDK (com.bun.*): the device's identifiers. */
public interface IdSupplier {
    String getOAID();
}
