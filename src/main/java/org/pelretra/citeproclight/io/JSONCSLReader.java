/*
 * Parses one CSL-JSON item into a CitationRecord. The type is taken as a string, and every other
 * non-null key becomes a variable: an array gives several values, anything else gives one.
 * toValue() chooses the kind of each value from the shape of its JSON. That way the hashes, dates
 * and names written by JSONCSLWriter come back as the same classes.
 */
package org.pelretra.citeproclight.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValue;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueName;
import org.pelretra.citeproclight.record.CitationValueString;

/**
 * Reads one CSL-JSON item, in the form {@link JSONCSLWriter} writes.
 */
public class JSONCSLReader {
	public static CitationRecord parse(String s) throws IOException {
		Object json;
		try {
			json=new JSONParser().parse(s);
		} catch (ParseException e) {
			throw new IOException("Bad CSL-JSON: "+e);
		}
		if(!(json instanceof JSONObject))
			throw new IOException("CSL-JSON item must be an object");
		CitationRecord rec=new CitationRecord();
		for(Object o:((JSONObject)json).entrySet()) {
			Map.Entry<?, ?> e=(Map.Entry<?, ?>)o;
			String key=(String)e.getKey();
			Object v=e.getValue();
			if(key.equals("type")) {
				rec.setType(String.valueOf(v));
			} else if(v!=null) {
				List<CitationValue> values=new ArrayList<CitationValue>();
				if(v instanceof List) {
					for(Object x:(List<?>)v)
						values.add(toValue(x));
				} else {
					values.add(toValue(v));
				}
				rec.put(key, values.toArray(new CitationValue[values.size()]));
			}
		}
		return rec;
	}

	private static CitationValue toValue(Object v) throws IOException {
		// Scalars become strings, so the number 12 is kept as the text 12.
		if(!(v instanceof Map))
			return new CitationValueString(String.valueOf(v));
		Map<?, ?> m=(Map<?, ?>)v;
		if(m.get("date-parts") instanceof List) {
			List<?> dp=(List<?>)m.get("date-parts");
			// Only the first date in date-parts is read. An empty outer array gives 0 for year,
			// month and day, and a missing month or day stays 0.
			List<?> parts=dp.isEmpty() ? dp : (List<?>)dp.get(0);
			int[] p=new int[3];
			try {
				for(int i=0;i<parts.size() && i<3;i++)
					p[i]=Integer.parseInt(String.valueOf(parts.get(i)));
			} catch (NumberFormatException e) {
				throw new IOException("Bad date: "+v);
			}
			return new CitationValueDate(p[0], p[1], p[2]);
		} else if(m.containsKey("algorithm")) {
			return new CitationValueHash((String)m.get("algorithm"), (String)m.get("value"), (String)m.get("summary"));
		} else if(m.containsKey("family") || m.containsKey("given") || m.containsKey("literal")) {
			CitationValueName n=new CitationValueName();
			n.forename=(String)m.get("given");
			// literal is used as the surname when there is no family.
			n.surname=(String)(m.containsKey("family") ? m.get("family") : m.get("literal"));
			return n;
		}
		// Any other object is refused instead of being stored as text.
		throw new IOException("Unsupported CSL-JSON value: "+v);
	}
}
