/*
 * Stand-in for kSOAP2's envelope, which no registry here serves: the bodies that go out and come in.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
}
