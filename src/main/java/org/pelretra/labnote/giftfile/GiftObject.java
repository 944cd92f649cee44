package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;

/**
 * A payload type carried in a gift file; implementations need a public no-argument constructor
 * because instances are created by reflection.
 */
public interface GiftObject {

    /**
     * Loads the object from a previously created stream.
     *
     * @param dis
     */
	public void fromStream(DataInputStream dis) throws IOException;
	
	
	/**
	 * Appends this object to an already open stream.
	 * 
	 * @param dos
	 */
	public void toStream(DataOutputStream dos) throws IOException;

	/**
	 * Determines if this gift exists or not in a local db
	 *
	 * @return true if the local db already contains this gift
	 */
	public boolean giftExistsLocally(Client client) throws IOException;

	/**
	 * Copies the gift into the local db, overwriting what is there before. This should not check if
	 * the gift already exists.
	 *
	 * @param client
	 */
	public void copyGift(Client client) throws IOException;



	
}
