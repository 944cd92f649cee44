/*
 * Three signing levels, where toString gives their capitalized names and parse maps text back to
 * them.
 */
package org.pelretra.labnote.client.document;

public enum SignedState {
	Unsigned, Signed, Witnessed;
	
	
	public String toString() {
		String s;
		if(this== SignedState.Unsigned)
			s="Unsigned";
		else if(this== SignedState.Signed)
			s="Signed";
		else if(this== SignedState.Witnessed)
			s="Witnessed";
		else
			throw new RuntimeException("internal error");
		return s;
	}
	
	/**
	 * Matching ignores case, so "SIGNED" works, and any other text yields null rather than an
	 * exception.
	 */
	public static SignedState parse(String arg) {
		return 
			arg.equalsIgnoreCase("unsigned") ? SignedState.Unsigned : 
			arg.equalsIgnoreCase("signed") ? SignedState.Signed : 
			arg.equalsIgnoreCase("witnessed") ? SignedState.Witnessed : 
			null;
	}
	
}
