/*
 * Collects values, splits their range into equal-width bins and renders each bin as a bar whose
 * height is its share of the counted values. Calls run addPoint, then computeBreaks, then render,
 * since render reads the counts and total that computeBreaks fills.
 */
package org.pelretra.labnotePostload.rprim;

import java.util.ArrayList;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;

public class RHistogramCalc
	{
		private ArrayList<Double> values=new ArrayList<Double>();
		private ArrayList<Double> breaks=null;
		private int[] count;
		private int totnum=0;

		public void addPoint(double x)
		{
			values.add(x);
		}
		
		public void computeBreaks(int numBreaks)
		{
			breaks=new ArrayList<Double>();
			
			if (!values.isEmpty())
			{
				//Compute x range
				double xmin=values.iterator().next();
				double xmax=values.iterator().next();
	
				for(double x:values)
				{
					if (x<xmin)
						xmin=x;
					if (x>xmax)
						xmax=x;
				}
				
				breaks.add(xmin);
				
				// The numBreaks edges are spaced evenly from xmin, so the last edge lands on xmax
				// up to rounding.
				double dx=(xmax-xmin)/(numBreaks-1);
				for(int i=1; i<numBreaks; i++)
				{
					double x=xmin+dx*i;
					breaks.add(x);
				}
			}
			else
			{
				// With no values the edges default to 0 and 1.
				breaks.add(0d);
				breaks.add(1d);
			}

			//Allocate count
			count=new int[numBreaks-1];
			
			
			//Sort points into bins
			totnum=0;
			for(double d:values)
			{
				//Check if we are out of range
				if (d>=breaks.get(0) && d<=breaks.get(breaks.size()-1))
				{
					int i=0;
					//Put in correct bin
					while (i<breaks.size() && d>=breaks.get(i))
					{
						i++;
					}
					
					//Check if we are out of range of histogram
					if (i>=count.length)
						count[count.length-1]++;
					else
						count[i-1]++;
						
					totnum++;
				}
			}
		}
		
		public void render(DocumentObjectImage img)
		{
			if (totnum==0)
			{
				System.err.println("Warning: no points");
			}
			else
			{
				for(int i=0; i<count.length; i++)
				{
					ImElemPolygon poly=new ImElemPolygon();
					float frac=(float)count[i]/totnum;
					float dx=1.0f/count.length;
					// Each bar takes an equal share of a unit-wide strip, with its height drawn
					// negative.
					poly.setRect(dx*i,0,dx*(i+1),-frac);
					img.objects.add(poly);
				}
			}
		}

		
	}
