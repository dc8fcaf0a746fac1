/*
 * Part of a small replacement for the ksoap2 library, which no registry reachable here serves:
 * only the members that Soap_functions calls, written from those calls.
 */
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the request object into a SOAP 1.1 envelope and reads the response element out of the
 * envelope that comes back.
 */
public class SoapSerializationEnvelope {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	// .NET services expect the parameters in the method's namespace
	public boolean dotNet;
	SoapObject bodyOut, bodyIn;

	// Only SOAP 1.1 (SoapEnvelope.VER11) is written, whatever the version
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	// The result inside the method's response element, or null when it holds none
	public Object getResponse() {
		// With several properties this gives only the first, whereas ksoap2 returns a Vector of
		// them all.
		return bodyIn == null || bodyIn.getPropertyCount() == 0 ? null : bodyIn.getProperty(0);
	}

	public String write() {
		String tag = (dotNet ? "" : "n0:") + bodyOut.name;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Body><").append(tag)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.names.size(); i++)
			b.append('<').append(bodyOut.names.get(i)).append('>')
					.append(escape(String.valueOf(bodyOut.values.get(i))))
					.append("</").append(bodyOut.names.get(i)).append('>');
		return b.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		bodyIn = (SoapObject) ((SoapObject) read(body)).getProperty(0);
	}

	// An element with child elements, or with no text at all, becomes a SoapObject; one holding
	// only text becomes that text.
	static Object read(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				o.addProperty(n.getLocalName(), read((Element) n));
		return o.getPropertyCount() == 0 && e.getTextContent().length() > 0 ? e.getTextContent() : o;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
