/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: only the members
 * the app calls, doing real SOAP 1.1 over HTTP (see transport.HttpTransportSE).
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public String encodingStyle;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}
