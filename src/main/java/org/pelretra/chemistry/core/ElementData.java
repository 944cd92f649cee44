package org.pelretra.chemistry.core;

/**
 * Element symbols by atomic number; index 0 ("*") stands for an unknown element.
 */
public class ElementData {
	private static final String[] SYMBOLS = {
		"*",
		"H", "He",
		"Li", "Be", "B", "C", "N", "O", "F", "Ne",
		"Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar",
		"K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As", "Se", "Br", "Kr",
		"Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", "Sb", "Te", "I", "Xe",
		"Cs", "Ba", "La", "Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb", "Lu",
		"Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg", "Tl", "Pb", "Bi", "Po", "At", "Rn",
		"Fr", "Ra", "Ac", "Th", "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm", "Md", "No", "Lr",
		"Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds", "Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og"
	};

	/** Case-sensitive ("Co" is cobalt); 0 if the symbol is unknown. */
	public static int atomicNumberFromSymbol(String symbol) {
		// Starts at 1 so "*" is never matched; an unknown symbol and "*" both give 0.
		for (int i = 1; i < SYMBOLS.length; i++)
			if (SYMBOLS[i].equals(symbol))
				return i;
		return 0;
	}

	/** The symbol of element number n (1..118); "*" for 0. */
	public static String symbol(int n) {
		// n outside 0..118 throws ArrayIndexOutOfBoundsException.
		return SYMBOLS[n];
	}

	/** Drawing colour {r, g, b} of element n (the usual CPK colours; others grey-pink). */
	public static int[] color(int n) {
		// Components are 0..255, and each call returns a new array, so callers may change it.
		switch (n) {
		case 1: return new int[] { 255, 255, 255 };
		case 6: return new int[] { 0, 0, 0 };
		case 7: return new int[] { 48, 80, 248 };
		case 8: return new int[] { 255, 13, 13 };
		// Fluorine and chlorine share one green.
		case 9: case 17: return new int[] { 31, 240, 31 };
		case 15: return new int[] { 255, 128, 0 };
		case 16: return new int[] { 255, 200, 50 };
		case 35: return new int[] { 166, 41, 41 };
		case 53: return new int[] { 148, 0, 148 };
		default: return new int[] { 221, 119, 255 };
		}
	}
}
