/*
 * Part of a small replacement for the ksoap2 library, which no registry reachable here serves:
 * only the members that Soap_functions calls, written from those calls.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1, the only version this replacement writes. */
	public static final int VER11 = 110;

}
