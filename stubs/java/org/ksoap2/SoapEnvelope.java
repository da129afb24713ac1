/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry here): the SOAP version
 * constant and the outgoing and incoming bodies that HttpTransportSE writes and reads.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
