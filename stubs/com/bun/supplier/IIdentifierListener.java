/* Stand-in for the MSA identifier SDK's listener (com.bun.supplier): told the supplier, or null. */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
