package org.pelretra.citeproclight.io;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.pelretra.citeproclight.record.CitationRecord;

/**
 * Talks to a running Mendeley Desktop through its local HTTP interface for word processor
 * plugins, at the address of the system property labnote.mendeley.url (default
 * http://localhost:50002).
 */
public class MendeleyDesktopClient {
	/**
	 * Opens Mendeley's citation chooser and gives the records the user picked, or null when the
	 * user cancelled. An IOException means Mendeley is not running.
	 */
	public static LinkedList<CitationRecord> openCitationChooser() throws IOException {
		// The property allows a different host or port.
		URL url=new URL(System.getProperty("labnote.mendeley.url", "http://localhost:50002")+"/citation/choose/interactive");
		HttpURLConnection c=(HttpURLConnection)url.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try(OutputStream os=c.getOutputStream()) {
			// The body must be written before the response is read; the chooser takes an empty
			// JSON object.
			os.write("{}".getBytes(StandardCharsets.UTF_8));
		}
		Object answer;
		// A refused connection or an error status throws here as an IOException.
		try(Reader r=new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			answer=new JSONParser().parse(r);
		} catch (ParseException e) {
			throw new IOException("Bad answer from Mendeley: "+e);
		}
		Object cit=answer instanceof Map ? ((Map<?, ?>)answer).get("citation") : null;
		Object items=cit instanceof Map ? ((Map<?, ?>)cit).get("citationItems") : null;
		// A missing citation or citationItems is taken as cancel.
		if(!(items instanceof List))
			return null;
		LinkedList<CitationRecord> recs=new LinkedList<CitationRecord>();
		for(Object item:(List<?>)items)
			recs.add(JSONCSLReader.parse(JSONObject.toJSONString((Map<?, ?>)((Map<?, ?>)item).get("itemData"))));
		return recs;
	}
}
