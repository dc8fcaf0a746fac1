/*
 * Part of a small replacement for the ksoap2 library, which no registry reachable here serves:
 * only the members that Soap_functions calls, written from those calls.
 */
package org.ksoap2.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts a SOAP envelope to the service's URL over HTTP and reads the answer back into it. A
 * connection failure, an HTTP error or XML it cannot read throws.
 */
public class HttpTransportSE {

	private final String url;
	// Set by callers; this replacement keeps no dumps of the messages
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		// No timeout is set, unlike ksoap2, which waits 20 seconds by default.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = con.getOutputStream()) {
				out.write(envelope.write().getBytes("UTF-8"));
			}
			try (InputStream in = con.getInputStream()) {
				envelope.parse(in);
			}
		} finally {
			con.disconnect();
		}
	}

}
