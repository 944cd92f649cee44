/*
 * Common marker type for every token RTokenizer returns.
 */
package org.pelretra.r.parser;

public interface Token {
}
