/*
 * Holds the image that the plot primitives draw into, passed around as the R plot handle.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;

public class RPlot
{
	public DocumentObjectImage img=new DocumentObjectImage();

	@Override
	public String toString()
	{
		return "Labstory plot";
	}

}
