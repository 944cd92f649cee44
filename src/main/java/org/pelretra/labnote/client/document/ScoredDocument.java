/*
 * Pairs a document ID with a float search score.
 */
package org.pelretra.labnote.client.document;

public class ScoredDocument {
	public DocumentID id;
	public float score;
}
