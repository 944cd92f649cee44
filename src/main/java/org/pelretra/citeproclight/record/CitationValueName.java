/*
 * Name value whose equality and hash code both derive from forename and surname together, with
 * null parts included in the comparison.
 */
package org.pelretra.citeproclight.record;

import java.util.Objects;

/**
 * A person's name; either part may be null.
 */
public class CitationValueName extends CitationValue {
	public String forename;
	public String surname;

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CitationValueName))
			return false;
		CitationValueName o=(CitationValueName)obj;
		return Objects.equals(forename, o.forename) && Objects.equals(surname, o.surname);
	}

	@Override
	public int hashCode() {
		return Objects.hash(forename, surname);
	}

	@Override
	public String toString() {
		// A null part is dropped along with the space; the "" + keeps the result a String even
		// when both parts are null.
		return forename==null ? ""+surname : surname==null ? forename : forename+" "+surname;
	}
}
