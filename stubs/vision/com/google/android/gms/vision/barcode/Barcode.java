/* Stand-in for Play Services vision's Barcode: the value read, and the address of an email code. */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String displayValue;
    public Email email;

    public static class Email {
        public String address;
    }
}
