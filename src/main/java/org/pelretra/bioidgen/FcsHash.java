/*
 * Declares a class with no fields or methods.
 */
package org.pelretra.bioidgen;

public class FcsHash {

}
