/* Stand-in for the MSA identifier SDK's supplier (com.bun.supplier): gives the device's OAID. */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
