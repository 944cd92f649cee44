/*
 * Turns a CitationRecord into a json-simple JSONObject, which FileID saves and JSONCSLReader reads
 * back. write() chooses per variable between a scalar and an array, and toJSON() converts each
 * value according to its class.
 */
package org.pelretra.citeproclight.io;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValue;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueName;

/**
 * Writes a record as a CSL-JSON item. Names are always an array, other variables with one value a
 * single value. A hash is written as {"algorithm":..,"value":..,"summary":..}.
 */
public class JSONCSLWriter {
	@SuppressWarnings("unchecked")
	public static JSONObject write(CitationRecord rec) {
		JSONObject o=new JSONObject();
		// A null type is left out.
		if(rec.getType()!=null)
			o.put("type", rec.getType());
		for(Map.Entry<String, List<CitationValue>> e:rec.getFields().entrySet()) {
			List<CitationValue> values=e.getValue();
			// A variable with an empty value list also becomes an empty array.
			if(values.size()==1 && !(values.get(0) instanceof CitationValueName)) {
				o.put(e.getKey(), toJSON(values.get(0)));
			} else {
				JSONArray a=new JSONArray();
				for(CitationValue v:values)
					a.add(toJSON(v));
				o.put(e.getKey(), a);
			}
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	private static Object toJSON(CitationValue v) {
		JSONObject o=new JSONObject();
		if(v instanceof CitationValueName) {
			CitationValueName n=(CitationValueName)v;
			// Null parts are omitted, so a name with neither part becomes {}.
			if(n.surname!=null)
				o.put("family", n.surname);
			if(n.forename!=null)
				o.put("given", n.forename);
		} else if(v instanceof CitationValueDate) {
			CitationValueDate d=(CitationValueDate)v;
			JSONArray parts=new JSONArray();
			// Parts are stored as long. Month 0 leaves out both month and day, so year 2019 alone
			// writes [[2019]], and 2019, 5, 0 writes [[2019,5]].
			parts.add((long)d.year);
			if(d.month>0) {
				parts.add((long)d.month);
				if(d.day>0)
					parts.add((long)d.day);
			}
			JSONArray dp=new JSONArray();
			dp.add(parts);
			o.put("date-parts", dp);
		} else if(v instanceof CitationValueHash) {
			CitationValueHash h=(CitationValueHash)v;
			o.put("algorithm", h.getHashAlgo());
			o.put("value", h.getHashValueString());
			o.put("summary", h.getSummaryMethod());
		} else {
			// Strings and any other value are written via toString() as plain JSON strings, not
			// objects.
			return v.toString();
		}
		return o;
	}
}
