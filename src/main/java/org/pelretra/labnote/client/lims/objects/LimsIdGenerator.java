package org.pelretra.labnote.client.lims.objects;

import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

/**
 * Hands out text ids made from the document object id and a counter that starts at 0, so each
 * generator instance gives unique ids only within itself.
 */
public class LimsIdGenerator {
	private int counter = 0 ;
	private DocumentObjectID docObjectID ;
	
	/**
	 * 
	 * @param docObjectID Document object ID from which to generate id
	 */
	public LimsIdGenerator(DocumentObjectID docObjectID)
	{
		this.docObjectID = docObjectID ;
	}
	
	/**
	 * The first call gives "<docObjectID>:0", the next "<docObjectID>:1".
	 */
	public LimsAttributeValue generate(LimsIdGeneratorType idGenerator)
	{
		// the generator type is not used; ids are the object ID plus a running counter
		String id = docObjectID.toString()+":"+counter ;
		counter++ ;
		
		return new LimsAttributeValueText(id) ;
	}
}
