package org.pelretra.labnote.client.docobject.image;

import java.util.LinkedList;
import java.util.List;

/**
 * Helpers that edit drawing objects in place.
 */
public class DocumentObjectImageUtils {

    /**
     * Erases the image at the given coordinates.
     * @param dob Image object to erase
     * @param eraserPos Center coordinate of the eraser
     * @param eraserRadius Radius of the eraser
     * @return whether the image dob was changed
     */
	public static boolean eraseAt(DocumentObjectImage dob, ImCoordinate eraserPos, double eraserRadius) {
		// Only line elements are erased; every other element kind is left untouched.
		boolean changed = false;
		for (int curElem = 0; curElem < dob.objects.size(); curElem++) {
			ImElem elem = dob.objects.get(curElem);

			if (elem instanceof ImElemLineSegment) {
				List<ImElemLineSegment> newElems = new LinkedList<ImElemLineSegment>();
				ImElemLineSegment selem = (ImElemLineSegment) elem;
				// Walks the segments from vertex i to i+1. After a cut, the erased prefix is
				// removed and i is reset so the scan starts again at the remaining first point.
				for (int i = 0; i < selem.getNumVert()-1; i++) {
					ImCoordinate a = selem.getPoint(i);
					ImCoordinate b = selem.getPoint(i+1);

			        double xc0 = eraserPos.x - a.x;
			        double yc0 = eraserPos.y - a.y;
			        double xb0 = b.x - a.x;
			        double yb0 = b.y - a.y;

			        // circle-line intersection, parametrised along the segment a->b
			        double dx = xb0;
			        double dy = yb0;
			        // dr2 is the squared segment length. t1 and t2 are the points where the eraser
			        // circle meets the infinite line, as fractions along a->b, so 0 is at a and 1
			        // is at b. For example, a=(0,0), b=(10,0), with the eraser at (5,0) and radius
			        // 2, gives t1=0.3 and t2=0.7.
			        double dr2 = dx * dx + dy * dy;
			        double C = xc0 * yb0 - xb0 * yc0;
			        double delta = eraserRadius * eraserRadius * dr2 - C * C;
			        // When delta is not positive the circle misses or only touches the line, and
			        // the segment is kept.
			        if (delta > 0) {
				        double A = Math.sqrt(delta);
				        double mid = dx * xc0 + dy * yc0;
				        double t2 = (mid + A) / dr2;
				        double t1 = (mid - A) / dr2;

				        ImCoordinate newA = new ImCoordinate((float) (a.x + t1 * dx), (float) (a.y + t1 * dy));
				        ImCoordinate newB = new ImCoordinate((float) (a.x + t2 * dx), (float) (a.y + t2 * dy));

				        changed = true;
				        
				        // Both intersections lie inside the segment. The prefix up to newA becomes
				        // a new line inserted before the current one, and the current line
				        // restarts at newB.
				        if (t1 > 0 && t2 < 1) {
					        // eraser lies inside the segment: split the line
					        if (i >= 0) {
					        	// copy the part before the eraser into a new line
								ImElemLineSegment newElem = new ImElemLineSegment();
								newElem.opacity = selem.opacity;
								for (int j = 0; j <= i; j++)
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								newElem.addPoint(newA);
								// Inserting before curElem shifts the current element, so curElem
								// is incremented to keep pointing at it.
								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
					        }

							for (int j = 0; j <= i; j++)
								selem.removePoint(0);
							selem.prependPoint(newB);

							i = -1;
							continue;
				        } else if (t1 < 0 && t2 > 1) {
				        	if (i > 0) {
				        		// create new line
								ImElemLineSegment newElem = new ImElemLineSegment();
								newElem.opacity = selem.opacity;
								for (int j = 0; j <= i; j++)
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
				        	}

							for (int j = 0; j <= i; j++)
								selem.removePoint(0);

							// continue with the remaining points
							i = -1;
				        } else if (t1 < 0 && 0 < t2 && t2 < 1) {
				            // just cut off the beginning
				        	if (i > 1) {
				        		// create new line
								ImElemLineSegment newElem = new ImElemLineSegment();
								newElem.opacity = selem.opacity;
								for (int j = 0; j < i; j++)
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
				        	}

							for (int j = 0; j <= i; j++)
								selem.removePoint(0);
							selem.prependPoint(newB);
							
							// continue with next segment
							i = 0;
							continue;
				        } else if (0 < t1 && t1 < 1 && t2 > 1) {
				            // just cut off the end
				        	if (i >= 0) {
				        		// create new line
								ImElemLineSegment newElem = new ImElemLineSegment();
								for (int j = 0; j <= i; j++)
									newElem.addPoint(new ImCoordinate(selem.getPoint(j)));
								newElem.addPoint(newA);
								dob.objects.add(curElem, newElem);
								curElem++;
								newElems.add(newElem);
				        	}

							for (int j = 0; j <= i; j++)
								selem.removePoint(0);

							// continue with the remaining points
							i = -1;
				        }
			        }
				}
				// delete this line
				if (selem.getNumVert() <= 1) {
					dob.objects.remove(selem);
					curElem--;
				}

				// Split-off pieces copy the opacity and line style of the source line.
				for (ImElemLineSegment other : newElems) {
					other.opacity = selem.opacity;
					other.linestyle = selem.linestyle;
				}
			}
		}
		return changed;
	}

}
