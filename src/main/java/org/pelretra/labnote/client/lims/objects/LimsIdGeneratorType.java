/*
 * Lists how an attribute's value may be generated: not at all, or as a GUID.
 */
package org.pelretra.labnote.client.lims.objects;

public enum LimsIdGeneratorType {
	NONE,
	GUID
}
