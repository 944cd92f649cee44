/*
 * Wraps one string; two instances are equal when their strings are equal or both null, and
 * toString returns that string, possibly null.
 */
package org.pelretra.citeproclight.record;

import java.util.Objects;

/**
 * Plain text value, such as a title.
 */
public class CitationValueString extends CitationValue {
	public final String value;

	public CitationValueString(String value) {
		this.value=value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CitationValueString && Objects.equals(value, ((CitationValueString)obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
