/*
 * Handle bound to one ImCoordinate: a drag shifts that coordinate in place by the delta and
 * ignores the absolute position.
 */
package org.pelretra.labnote.qtclient.docsection.graphics;

import org.pelretra.labnote.client.docobject.image.ImCoordinate;

public class HandleImCoordinate extends GraphicsViewHandle
{
	ImCoordinate c;

	public HandleImCoordinate(ImCoordinate c)
	{
		super(c.x,c.y);
		this.c=c;
	}

	@Override
	public void move(float dx, float dy, float nx, float ny)
	{
		c.x+=dx;
		c.y+=dy;
	}
}
