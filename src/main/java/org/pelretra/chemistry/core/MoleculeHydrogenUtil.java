package org.pelretra.chemistry.core;

/**
 * Empty class with no methods.
 */
public class MoleculeHydrogenUtil {

}
