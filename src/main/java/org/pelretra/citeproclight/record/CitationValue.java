package org.pelretra.citeproclight.record;

import java.io.Serializable;

/**
 * One value of a CSL variable: a string, a name, a date or a hash.
 */
public abstract class CitationValue implements Serializable {
}
