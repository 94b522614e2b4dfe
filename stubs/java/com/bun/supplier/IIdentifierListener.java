package com.bun.supplier;

import com.bun.supplier.IdSupplier;

/** Stand-in for the MSA OAID SDK (com.bun.*): hears whether the device gives identifiers, and which. */
public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
