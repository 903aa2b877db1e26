/*
 * Stand-in for a billing purchase. The billing stand-in never makes one.
 */
package com.android.vending.billing;

public class Purchase {

    private String mSku;

    public String getSku() {
        return mSku;
    }
}
