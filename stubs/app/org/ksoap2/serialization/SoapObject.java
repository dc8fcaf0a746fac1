/*
 * Part of a small replacement for the ksoap2 library, which no registry reachable here serves:
 * only the members that Soap_functions calls, written from those calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * An XML element of a SOAP message: its namespace, its name and its child elements in order,
 * each a String (an element holding only text) or another SoapObject.
 */
public class SoapObject {

	final String namespace, name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	// The first property with that name as a string, or the default when there is none
	public String getPropertySafelyAsString(String name, Object defaultThing) {
		int i = names.indexOf(name);
		return String.valueOf(i < 0 ? defaultThing : values.get(i));
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++)
			b.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return b.append('}').toString();
	}

}
