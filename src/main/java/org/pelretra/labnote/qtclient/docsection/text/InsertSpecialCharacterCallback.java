package org.pelretra.labnote.qtclient.docsection.text;

/**
 * Callback interface used for {@link InsertSpecialCharacterDropdown} 
 */
public interface InsertSpecialCharacterCallback {
	/**
	 * Receives the chosen character as a one-character string.
	 */
	public void insertSpecialCharacter(String str);
}
