package org.pelretra.labnote.qtclient.docsection.graphics;

/**
 * A handle is something you can click on and move
 */
public abstract class GraphicsViewHandle
{
	/* Handle position */
	public double x,y;

	public GraphicsViewHandle(double x,double y)
	{
		this.x=x;
		this.y=y;
	}

	/* Called when an element is moved
	 * @param dx Move relative (x)
	 * @param dy Move relative (y)
	*/
	public abstract void move(float dx,float dy,float nx,float ny);

}
