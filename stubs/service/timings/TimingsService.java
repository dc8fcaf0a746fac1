/*
 * Stand-in for the timings web service, an ASMX SOAP service that can't be had here. It is no part
 * of the app: the tests and the start run it on loopback and point the JVM's HTTP proxy setting at
 * it, so that the URL in Soap_functions reaches it unchanged. It answers getDataForRamazan with one
 * row per date from sdate to edate, the times computed with the adhan library for a small table of
 * cities; a city it does not know gets a result with no rows.
 */
package timings;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TimingsService {

	// name, country, latitude, longitude, time zone
	static final String[][] CITIES = {
			{ "Lahore", "Pakistan", "31.5497", "74.3436", "Asia/Karachi" },
			{ "Karachi", "Pakistan", "24.8607", "67.0011", "Asia/Karachi" },
			{ "Delhi", "India", "28.6139", "77.2090", "Asia/Kolkata" },
			{ "Mumbai", "India", "19.0760", "72.8777", "Asia/Kolkata" },
			{ "Dhaka", "Bangladesh", "23.8103", "90.4125", "Asia/Dhaka" } };

	static final String[] FIELDS = { "location", "location_ll", "tzone", "date", "Day", "Dawn",
			"Sunrise", "Noon", "Aftnoon", "Sunset", "Night" };

	/** Starts the service on a free loopback port and points the HTTP proxy setting at it. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", TimingsService::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document request = f.newDocumentBuilder().parse(exchange.getRequestBody());
			byte[] out = answer(text(request, "location"), text(request, "sdate"),
					text(request, "edate")).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		}
		exchange.close();
	}

	static String text(Document request, String name) {
		return request.getElementsByTagNameNS("*", name).item(0).getTextContent().trim();
	}

	static String answer(String location, String sdate, String edate) {
		StringBuilder rows = new StringBuilder();
		DateTimeFormatter in = DateTimeFormatter.ofPattern("M/d/yyyy"), out = DateTimeFormatter.ofPattern("MM/dd/yyyy");
		for (String[] city : CITIES) {
			if (!city[0].equalsIgnoreCase(location))
				continue;
			Coordinates where = new Coordinates(Double.parseDouble(city[2]), Double.parseDouble(city[3]));
			SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
			time.setTimeZone(TimeZone.getTimeZone(city[4]));
			LocalDate last = LocalDate.parse(edate, in);
			for (LocalDate d = LocalDate.parse(sdate, in); !d.isAfter(last); d = d.plusDays(1)) {
				PrayerTimes t = new PrayerTimes(where,
						new DateComponents(d.getYear(), d.getMonthValue(), d.getDayOfMonth()),
						CalculationMethod.KARACHI.getParameters());
				String[] values = { city[0] + ", " + city[1], city[2] + ", " + city[3], city[4],
						d.format(out),
						d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
						time.format(t.fajr), time.format(t.sunrise), time.format(t.dhuhr),
						time.format(t.asr), time.format(t.maghrib), time.format(t.isha) };
				rows.append("<Table>");
				for (int i = 0; i < FIELDS.length; i++)
					rows.append('<').append(FIELDS[i]).append('>').append(values[i]).append("</").append(FIELDS[i]).append('>');
				rows.append("</Table>");
			}
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<getDataForRamazanResponse xmlns=\"http://tempuri.org/\"><getDataForRamazanResult>"
				+ "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" id=\"NewDataSet\"><xs:element name=\"Table\"/></xs:schema>"
				+ "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">"
				+ rows + "</NewDataSet></diffgr:diffgram>"
				+ "</getDataForRamazanResult></getDataForRamazanResponse></soap:Body></soap:Envelope>";
	}

}
