/*
 * Calls the getDataForRamazan SOAP 1.1 operation with a location and a start and end date, then
 * turns each returned row into a map keyed by the same eleven column names the database table
 * uses. The result is a list of such maps, or null when any step throws.
 */
package in.soltavel.ramazan;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Soap_functions {

	// data variables

	private static String NAMESPACE = "http://tempuri.org/";
	private static String URL = "http://timings-service.example/WebService_Timing_Ramazan2013/Service.asmx?WSDL";

	// Fetches timings for a location between the start and end date; returns null on failure
	public ArrayList<HashMap<String, String>> getDataForRamazan(String location,String sdate,String edate) {
		String METHOD_NAME = "getDataForRamazan";
		String SOAP_ACTION = "http://tempuri.org/getDataForRamazan";
		ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
		try {

			// This is a JVM-wide system property, so it stays in effect beyond this call.
			System.setProperty("http.keepAlive", "false");
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("location", location);
			request.addProperty("sdate", sdate);
			request.addProperty("edate", edate);
			Log.i("request", request.toString());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet switches ksoap2 to the parameter encoding that .NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);

			// The response is cast straight to SoapObject; a null result skips parsing and returns
			// the empty list.
			SoapObject result = (SoapObject) envelope.getResponse();

			if (result != null) {
				// Expected shape: property 1 of the result holds the table, and its property 0
				// holds one child per row; any other shape throws and yields null.
				SoapObject table = (SoapObject) result.getProperty(1);
				SoapObject rows = (SoapObject) table.getProperty(0);
				for (int i = 0; i < rows.getPropertyCount(); i++) {

					Object property = rows.getProperty(i);
					// Children that are not SoapObject are skipped, so the list can be shorter
					// than the child count.
					if (property instanceof SoapObject) {
						HashMap<String, String> map = new HashMap<String, String>();
						SoapObject row = (SoapObject) property;

						// A missing field becomes an empty string.
						map.put("location",
								row
										.getPropertySafelyAsString(
												"location", "").toString()
										.trim());
						// Every value is trimmed, so surrounding whitespace from the service never
						// reaches the map.
						map.put("location_ll",
								row
										.getPropertySafelyAsString(
												"location_ll", "").toString()
										.trim());
						map.put("date",
								row.getPropertySafelyAsString("date", "")
										.toString().trim());
						map.put("tzone",
								row.getPropertySafelyAsString("tzone", "")
										.toString().trim());
						map.put("Day",
								row.getPropertySafelyAsString("Day", "")
										.toString().trim());
						map.put("Dawn",
								row.getPropertySafelyAsString("Dawn", "")
										.toString().trim());
						map.put("Sunrise",
								row
										.getPropertySafelyAsString("Sunrise", "")
										.toString().trim());
						map.put("Noon",
								row.getPropertySafelyAsString("Noon", "")
										.toString().trim());
						map.put("Aftnoon",
								row.getPropertySafelyAsString("Aftnoon",
										"").toString().trim());
						map.put("Sunset",
								row
										.getPropertySafelyAsString("Sunset", "")
										.toString().trim());
						map.put("Night",
								row
										.getPropertySafelyAsString("Night", "")
										.toString().trim());

						retList.add(map);

					}
				}

				// A successful parse with no rows returns an empty list, not null, which lets
				// callers tell an empty answer from a failed call.
				return retList;
			}

		} catch (Exception e) {
			Log.i("getDataForRamazan() exception", e.toString());
			retList = null;

		}
		return retList;

	}

}
