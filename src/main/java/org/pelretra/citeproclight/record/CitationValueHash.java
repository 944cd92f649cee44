package org.pelretra.citeproclight.record;

import java.util.Objects;

/**
 * A hash identifying data: the digest algorithm, the digest as hex, and the method that
 * summarised the data before digesting.
 */
public class CitationValueHash extends CitationValue {
	/**
	 * Any of the three may be null; equals and hashCode treat two nulls as equal.
	 */
	private final String algo, value, summary;

	public CitationValueHash(String algo, String value, String summary) {
		this.algo=algo;
		this.value=value;
		this.summary=summary;
	}

	public String getHashAlgo() {
		return algo;
	}

	public String getHashValueString() {
		return value;
	}

	public String getSummaryMethod() {
		return summary;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CitationValueHash))
			return false;
		CitationValueHash o=(CitationValueHash)obj;
		return Objects.equals(algo, o.algo) && Objects.equals(value, o.value) && Objects.equals(summary, o.summary);
	}

	@Override
	public int hashCode() {
		return Objects.hash(algo, value, summary);
	}

	@Override
	public String toString() {
		// Written as algo/summary:value; a null part prints as "null".
		return algo+"/"+summary+":"+value;
	}
}
