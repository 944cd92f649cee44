package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGraphicsEllipseItem;
import com.trolltech.qt.gui.QGraphicsLineItem;
import com.trolltech.qt.gui.QGraphicsPixmapItem;
import com.trolltech.qt.gui.QGraphicsPolygonItem;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsTextItem;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QMatrix;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPolygonF;
import com.trolltech.qt.gui.QTransform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.vecmath.Vector2d;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImColor;
import org.pelretra.labnote.client.docobject.image.ImCoordinate;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImElemEllipse;
import org.pelretra.labnote.client.docobject.image.ImElemGroup;
import org.pelretra.labnote.client.docobject.image.ImElemImage;
import org.pelretra.labnote.client.docobject.image.ImElemLineSegment;
import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;
import org.pelretra.labnote.client.docobject.image.ImElemText;
import org.pelretra.labnote.client.docobject.image.ImFillStyle;
import org.pelretra.labnote.client.docobject.image.ImFont;
import org.pelretra.labnote.client.docobject.image.ImLineStyle;
import org.pelretra.labnote.client.docobject.image.ImMatrix;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.util.Mutable;

public class GraphicsViewBuilder {
	/** Image cache for pixmaps we use in display, so we don't need 
	 * to convert to and from QPixmap all the time. Indexed by ID of the image. */
	private Map<BlobID, QPixmap> images = new HashMap<BlobID, QPixmap>();
	
	private LabstoryDocument document = new LabstoryDocument(new DocumentInfo());
	private DocumentObjectImage dob = new DocumentObjectImage();
	
	public void setObject(LabstoryDocument document, DocumentObjectImage dob) {
		this.document = document;
		this.dob = dob;
	}
	
	/** Checks the cache to see if we have this QPixmap loaded already. If not, 
	 * it is loaded.
	 */
	protected QPixmap getImage(ImElemImage im) {
		// Pixmaps are cached per blob ID, so each image is read and decoded once until it is
		// forgotten.
		QPixmap pm = images.get(im.blobID);
		if (pm == null) {
			// load image data from revision file and convert
			try {
				InputStream is = dob.getImageFile(document, im.blobID);
				byte[] arr = LabnoteUtil.readStreamToArray(is);
				is.close();
				QByteArray qarr = new QByteArray(arr);
				QImage qim = QImage.fromData(qarr);
				pm = QPixmap.fromImage(qim);
				images.put(im.blobID, pm);
			} catch(IOException e) {
				// Only the message is kept; the IOException is not attached as a cause.
				throw new RuntimeException("Error loading image: " + e.getMessage());
			}
		}
		return pm;
	}
	
	/** Remove an image from the cache if it gets deleted for some reason */
	protected void forgetImage(ImElemImage im) {
		images.remove(im.blobID);
	}

	/**
	 * Every top-level element advances z once more after addToScene has already advanced it, so
	 * consecutive top-level elements get distinct z ranges and later ones stack above earlier
	 * ones. The returned z is one past the last value used.
	 */
	public int addDocumentToScene(QGraphicsScene scene, double zoomscale) {
		int z = 0;
		for(ImElem elem : dob.objects) {
			z = addToScene(scene, elem, z, zoomscale) + 1;
		}
		addHandles(scene);
		return z;
	}
	
	/**
	 * Returns the next free z value. Group children are added in list order, each taking the
	 * running z, so later children are drawn above earlier ones. A group adds nothing itself and
	 * returns without the extra increment the other kinds receive.
	 */
	public int addToScene(QGraphicsScene scene, ImElem elem, int z, double zoomscale) {
		if(elem instanceof ImElemGroup) {
			ImElemGroup g = (ImElemGroup)elem;
		
			for(ImElem childElem : g.children) {
				z = addToScene(scene, childElem, z, zoomscale);
			}
			return z;
			
		} else if(elem instanceof ImElemLineSegment) {
			ImElemLineSegment selem = (ImElemLineSegment)elem;
			// Draws one QGraphicsLineItem per consecutive vertex pair, so n vertices give n-1
			// items. With fewer than two vertices nothing is drawn, but z is still advanced below.
			for(int i = 1; i < selem.getNumVert(); i++) {
				QGraphicsLineItem item = new QGraphicsLineItem();
				item.setPen(penFromStyle(selem.linestyle));
				ImCoordinate pos1 = selem.getPoint(i - 1);
				ImCoordinate pos2 = selem.getPoint(i);
				item.setLine(pos1.x, pos1.y, pos2.x, pos2.y);
				item.setZValue(z);
				scene.addItem(item);
			}
			
		} else if(elem instanceof ImElemEllipse) {
			ImElemEllipse selem = (ImElemEllipse)elem;
			QGraphicsEllipseItem item = new QGraphicsEllipseItem();
			item.setPen(penFromStyle(selem.linestyle));
			item.setBrush(brushFromStyle(selem.fillstyle));
			item.setRect(selem.pos.x - selem.rx, selem.pos.y - selem.ry, selem.rx * 2, selem.ry * 2);
			item.setZValue(z);
			scene.addItem(item);
			
		} else if(elem instanceof ImElemPolygon) {
			ImElemPolygon selem = (ImElemPolygon)elem;
			QPolygonF qp = new QPolygonF();
			for(int i = 0; i < selem.getNumVert(); i++) {
				ImCoordinate c = selem.getPoint(i);
				QPointF p = new QPointF(c.x, c.y);
				qp.add(p);
			}
			QGraphicsPolygonItem item = new QGraphicsPolygonItem(qp);
			item.setZValue(z);
			item.setPen(penFromStyle(selem.linestyle));
			item.setBrush(brushFromStyle(selem.fillstyle));
			scene.addItem(item);
			
		} else if(elem instanceof ImElemPointset) {
			ImElemPointset selem = (ImElemPointset)elem;
			QBrush brush = new QBrush(QColor.fromRgb(0,0,0));
			// The dot radius is divided by the zoom so that points keep a constant on-screen size.
			// For example, zoom 2 gives a radius of 0.005 in document units. zoomscale must be
			// non-zero.
			double radius = 0.01 / zoomscale;
			System.out.println("zoomscale " + zoomscale);
			for(int i = 0; i < selem.getNumVert(); i++) {
				ImCoordinate c = selem.getPoint(i);
				QGraphicsEllipseItem item = new QGraphicsEllipseItem();
				item.setRect(c.x - radius, c.y - radius, radius * 2, radius * 2);
				item.setZValue(z);
				item.setBrush(brush);
				scene.addItem(item);
			}
			
		} else if(elem instanceof ImElemText) {
			ImElemText selem = (ImElemText)elem;
			QGraphicsTextItem item = new QGraphicsTextItem(selem.text);
			item.setFont(fontFromStyle(selem.font));
			item.setDefaultTextColor(toQColor(selem.color));
			item.setPos(selem.pos.x, selem.pos.y);
			item.setZValue(z);
			scene.addItem(item);
			
		} else if(elem instanceof ImElemImage) {
			ImElemImage im = (ImElemImage)elem;
			QPixmap pixmap = getImage(im);
			QGraphicsPixmapItem item = new QGraphicsPixmapItem(pixmap);
			QTransform qtrans = new QTransform(toQMatrix(im.transformation));
			item.setTransform(qtrans, false );
			item.setZValue(z);
			scene.addItem(item);
			
		} else {
			// class wasn't one of the Imgraph ones
			System.out.println("Warning: unhandled element " + elem.getClass());
		}
		z++;
		return z;
	}
	
	/** Calculates the bounding box of all the objects in the document by building a Qt scene
	 * representing this graphical realization of the document, and getting its bounding box.
	 */
	public ImRect calcBoundingBox() {
		// make a temporary scene
		QGraphicsScene scene = new QGraphicsScene();
		// Zoom 1 is used because the pointset dot size depends on the zoom and would otherwise
		// change the box.
		addDocumentToScene(scene, 1);
		QRectF rect = scene.itemsBoundingRect();
		// convert QRectF to our own system
		ImRect bb = new ImRect();
		bb.x1 = (float) rect.topLeft().x();
		bb.y1 = (float) rect.topLeft().y();
		bb.x2 = (float) rect.bottomRight().x();
		bb.y2 = (float) rect.bottomRight().y();
		return bb;
	}
	
	public static QPen penFromStyle(ImLineStyle linestyle) {
		// Fails fast with a message naming the missing style rather than failing later inside Qt.
		if(linestyle == null) throw new RuntimeException("linestyle is null");
		QPen pen = new QPen();
		pen.setColor(toQColor(linestyle.getColor()));
		pen.setWidthF(linestyle.getWidth());
		return pen;
	}
	
	public static QBrush brushFromStyle(ImFillStyle fillstyle) {
		if(fillstyle == null) throw new RuntimeException("fillstyle is null");
		QBrush brush = new QBrush(toQColor(fillstyle.getColor()));
		return brush;
	}
	
	public static QFont fontFromStyle(ImFont style) {
		// The size is truncated to an int point size, so 10.7 becomes 10. The family is always
		// Helvetica.
		QFont font = new QFont("Helvetica", (int)style.getSize());
		font.setItalic(style.isItalic());
		font.setWeight((int)style.getWeight());
		return font;
	}
	
	public static ImColor fromQColor(QColor qc) {
		return new ImColor(qc.red(), qc.green(), qc.blue());
	}
	
	public static QColor toQColor(ImColor c) {
		return new QColor(c.getR(), c.getG(), c.getB());
	}
	
	/** Returns the element at a specific point (in document coordinates)
	 * @param p point
	 * @return ImElem which is at the point, or null if not found.
	 */
	public ImElem getElemAtPoint(QPointF p) {
		return getElemAtPointRecurse(p, dob.objects, ImElem.class);
	}

	/** Returns the element at a specific point (in document coordinates), 
	 * but can specify which type of element to search for, returning null if no
	 * element is found.
	 * @param p point
	 * @param cl Class of type of element to look for
	 * @return ImElem which is at the point, or null if not found.
	 */
	public <T extends ImElem> T getElemAtPoint(QPointF p, Class<? extends T> cl) {
		return getElemAtPointRecurse(p, dob.objects, cl);
	}
	
	/** Returns the topmost element of the given type at a specific point (in document
	 * coordinates) among the given elements and their group children, returning null if no
	 * element is found.
	 * @param p point
	 * @param obs elements to search
	 * @param cl Class of type of element to look for
	 * @return ImElem which is at the point, or null if not found.
	 */
	private <T extends ImElem> T getElemAtPointRecurse(QPointF p, 
				List<ImElem> obs, Class<? extends T> cl) 
	{
		// Works on a reversed copy so the caller's list is left untouched. Searching from the end
		// finds the element added last first, which is the one drawn on top.
		ArrayList<ImElem> newlist = new ArrayList<ImElem>(obs);
		Collections.reverse(newlist);
		for(ImElem elem : newlist) {
			if(elem instanceof ImElemGroup) {
				ImElemGroup g = (ImElemGroup)elem;
				// A group is not returned itself; the first matching child wins. If no child
				// matches, the search goes on with the elements beneath the group.
				T ret = getElemAtPointRecurse(p, g.children, cl);
				if(ret == null) continue;
				return ret;
			} else if(cl.isInstance(elem)) {
				// handle specific types in different ways
				if(elem instanceof ImElemImage) {
					ImElemImage selem = (ImElemImage)elem;
					// The hit test runs in the image's own pixel space: the point is mapped
					// through the inverse transformation and compared with 0..w and 0..h. This
					// also covers rotated or skewed images.
					QMatrix qm = toQMatrix(selem.transformation);
					qm = qm.inverted();
					// get specific point in object coordinate system
					QPointF mapped = qm.map(p);
					if( mapped.x() >= 0 && mapped.x() <= selem.w
					 && mapped.y() >= 0 && mapped.y() <= selem.h )
						return (T)elem;
				} else if(elem instanceof ImElemPolygon) {
					ImElemPolygon selem = (ImElemPolygon)elem;
					if(selem.contains((float)p.x(), (float)p.y()))
						return (T)elem;
				} else if(elem instanceof ImElemEllipse) {
					ImElemEllipse selem = (ImElemEllipse)elem;
					if(selem.contains((float)p.x(), (float)p.y()))
						return (T)elem;
				} else if(elem instanceof ImElemText) {
					ImElemText selem = (ImElemText)elem;
					// A throwaway text item is built only to measure the text in the element's
					// font. Only its width and height are used, measured from selem.pos.
					QGraphicsTextItem item = new QGraphicsTextItem(selem.text);
					item.setFont(fontFromStyle(selem.font));
					QRectF bb = item.boundingRect();
					if( p.x() >= selem.pos.x && p.y() >= selem.pos.y
					 && p.x() <= selem.pos.x + bb.width() && p.y() <= selem.pos.y + bb.height() )
						return (T)elem;
				}
			}
		}
		return null;
	}

	/** Converts an Imgraph matrix into a Qt one */
	public static QMatrix toQMatrix(ImMatrix m) {
		// QMatrix takes (m11, m12, m21, m22, dx, dy). m02 and m12 are the translation column of
		// the ImMatrix and become dx and dy.
		QMatrix qm = new QMatrix(
				m.m00, m.m01, 
				m.m10, m.m11,
				m.m02, m.m12);
		return qm;
	}
    

	/** The list of handles. Each is a rectangular area on the screen that
	 * when dragged with the mouse, can modify an associated element. */
	private LinkedList<GraphicsViewHandle> handles = new LinkedList<GraphicsViewHandle>();
	
	/** a set of elements which are selected. */
	private WeakHashMap<ImElem, Object> selectedElements = new WeakHashMap<ImElem, Object>();
	
	/** Adds handles for the single selected element, or for the document bounding box if there are none */
	public void addHandles(QGraphicsScene scene) {
		handles.clear();
		// Handles are built only when exactly one element is selected. With none or several
		// selected, or when the element yields no handles, the document bounding-box corners are
		// offered instead.
		if(selectedElements.size() == 1) {
			ImElem elem = selectedElements.keySet().iterator().next();
			getHandlesFor(scene, elem, handles);
		}

		if(handles.isEmpty()) {
			// add handles to resize document
			final ImRect bb = dob.boundingBox;
			// These handles capture the document's own ImRect, so dragging them resizes the stored
			// bounding box directly.
			handles.add(new GraphicsViewHandle(bb.x1, bb.y1) {
						public void move(float dx, float dy, float nx, float ny) {
							bb.x1 += dx;
							bb.y1 += dy;
						} 
					});
			handles.add(new GraphicsViewHandle(bb.x2, bb.y2) {
						public void move(float dx, float dy, float nx, float ny) {
							bb.x2 += dx;
							bb.y2 += dy;
						} 
					});
		}
	}

	public void getHandlesFor(QGraphicsScene scene, ImElem elem, List<GraphicsViewHandle> handles) {
		if(elem instanceof ImElemGroup) {
			// iterate through children
			ImElemGroup g = (ImElemGroup)elem;
			for(ImElem childElem : g.children)
				getHandlesFor(scene, childElem, handles);

		} else if(elem instanceof ImElemLineSegment) {
			// allow moving of vertices of line segment with up to four points
			final ImElemLineSegment selem = (ImElemLineSegment)elem;
			// Four or fewer vertices get one handle per vertex. Longer lines get only two end
			// handles, and both translate every vertex by the same offset.
			if(selem.getNumVert() <= 4) {
				for(int i = 0; i < selem.getNumVert(); i++) {
					handles.add(new HandleImCoordinate(selem.getPoint(i)));
				}
			} else {
				// drag the whole line by either end
				handles.add(new GraphicsViewHandle(selem.getPoint(0).x, selem.getPoint(0).y) {
					public void move(float dx, float dy, float nx, float ny) {
						for(int i = 0; i < selem.getNumVert(); i++) {
							ImCoordinate c = selem.getPoint(i);
							c.x += dx;
							c.y += dy;
						}
					} });
				ImCoordinate p = selem.getPoint(selem.getNumVert() - 1);
				handles.add(new GraphicsViewHandle(p.x, p.y) {
					public void move(float dx, float dy, float nx, float ny) {
						for(int i = 0; i < selem.getNumVert(); i++) {
							ImCoordinate c = selem.getPoint(i);
							c.x += dx;
							c.y += dy;
						}
					} });
			}
			
		} else if(elem instanceof ImElemEllipse) {
			// move the centre of an ellipse
			final ImElemEllipse selem = (ImElemEllipse)elem;
			handles.add(new HandleImCoordinate(selem.pos) );
			
		} else if(elem instanceof ImElemPolygon) {
			// allow vertices of polygon to move
			final ImElemPolygon selem = (ImElemPolygon)elem;
			for(int i = 0; i < selem.getNumVert(); i++) {
				handles.add(new HandleImCoordinate(selem.getPoint(i)) );
			}
			
		} else if(elem instanceof ImElemText) {
			// move the position of the text block
			final ImElemText selem = (ImElemText)elem;
			handles.add(new HandleImCoordinate(selem.pos) );
			
		} else if(elem instanceof ImElemImage) {
			final ImElemImage im = (ImElemImage)elem;
			// get min and max coordinates of image
			QTransform qtrans = new QTransform(toQMatrix(im.transformation));
			// The corners are captured when the handles are built. Each corner handle rebuilds the
			// transformation from the dragged corner (nx, ny) and the opposite corner as it was at
			// build time, so the handles must be rebuilt after each change.
			final QPointF xyTopLeft = qtrans.map(new QPointF(0,0));
			final QPointF xyBottomRight = qtrans.map(new QPointF(im.w, im.h));
			// top left 
			handles.add(new GraphicsViewHandle(xyTopLeft.x(), xyTopLeft.y()) {
						public void move(float dx, float dy, float nx, float ny) {
							im.setTransformation(nx, ny, (float) xyBottomRight.x(), (float)xyBottomRight.y());
						} 
					});
			// centre (moves the whole image)
			handles.add(new GraphicsViewHandle((xyTopLeft.x() + xyBottomRight.x())/2, 
					(xyTopLeft.y() + xyBottomRight.y())/2 ) {
						public void move(float dx, float dy, float nx, float ny) {
							// Moving the centre changes only the translation part, so scale and
							// rotation are kept.
							im.transformation.m02 += dx;
							im.transformation.m12 += dy;
						}
					});
			// bottom right
			handles.add(new GraphicsViewHandle(xyBottomRight.x(), xyBottomRight.y()) {
						public void move(float dx, float dy, float nx, float ny) {
							im.setTransformation((float)xyTopLeft.x(), (float)xyTopLeft.y(), nx, ny);
						} 
					});
				
		} else {
			// class wasn't one of the Imgraph ones
			System.out.println("Warning: unhandled element " + elem.getClass());
		}
	}
	
	public GraphicsViewHandle getNearbyHandle(double x, double y, double cutoffdist2) {
		// The first handle is always taken. After that, a handle replaces it only when strictly
		// nearer, so on ties the earlier handle in the list is kept.
		GraphicsViewHandle cl = null;
		double cd2 = 0;
		for(GraphicsViewHandle h : handles) {
			double d2 = dist2(h.x, h.y, x, y);
			if(d2 >= cd2 && cl != null) continue;
			cd2 = d2;
			cl = h;
		}
		if(cd2 >= cutoffdist2) cl = null;
		return cl;
	}
	
	private static double dist2(double x1, double y1, double x2, double y2) {
		double dx = x1 - x2;
		double dy = y1 - y2;
		return dx*dx + dy*dy;
	}

	/** Returns the element closest to the pointer at (x,y), or null if none.
	 * @param x
	 * @param y
	 * @param retDist2 (return parameter) Pointer to the distance squared of the element from the pointer. If there was none 
	 * found, it is returned as null. Any value on input is discarded.
	 * @return The element selected, or null if there was none
	 */
	public ImElem getNearbyElement(double x, double y, Mutable<Double> retDist2) {
		// Any incoming value is discarded, so the search is never limited by a previous distance.
		retDist2.value = null;
		Mutable<ImElem> closestSoFar = new Mutable<ImElem>();
		
		for(ImElem e : dob.objects) {
			getNearbyElementRecursive(e, x, y, closestSoFar, retDist2);
		}
		return closestSoFar.value;
	}

	/** 
	 * @param elem element to compare distance to
	 * @param pointerX x-coord of event
	 * @param pointerY y-coord of event
	 * @param closestSoFar (inout) Pointer to the element which is currently closest (or null if none yet set).
	 * @param retDist2 (inout) Pointer to the distance squared of the element from the pointer. If there was none 
	 * found, it is returned as null. If set to a non-null value on input, it specifies that the
	 * result must be nearer than that distance squared.
	 */
	private void getNearbyElementRecursive(ImElem elem, double pointerX,
						double pointerY, Mutable<ImElem> closestSoFar, Mutable<Double> retDist2) {
		if(elem instanceof ImElemGroup) {
			// iterate through children
			ImElemGroup g = (ImElemGroup)elem;
			for(ImElem childElem : g.children)
				getNearbyElementRecursive(childElem, pointerX, pointerY, closestSoFar, retDist2);
			
		} else if(elem instanceof ImElemLineSegment) {
			ImElemLineSegment selem = (ImElemLineSegment)elem;
			
			// find distances to all lines (as line segments)
			for(int i = 0; i < selem.getNumVert() - 1; i++) {
				ImCoordinate from = selem.getPoint(i);
				ImCoordinate to = selem.getPoint(i + 1);
				Vector2d u = new Vector2d(pointerX, pointerY);
				Vector2d p = new Vector2d(from.x, from.y);
				Vector2d n = new Vector2d(to.x, to.y);
				// n = (to - from) / ||to - from||
				n.sub(p);
				u.sub(p);
				double linlen = n.length();
				n.scale(1/linlen);
				// t = ((u - p) . n)
				double t = n.dot(u);
				// if it is off the line segment, don't bother with it
				if(!(t > 0 && t < linlen))
					continue;
				// perp = (n * t) - u + p;
				Vector2d perp = new Vector2d(n);
				perp.scale(t);
				perp.sub(u);
				double d2 = perp.lengthSquared();
				// An element is recorded only when strictly nearer than the best so far, so on
				// equal distances the element visited first is kept.
				if(retDist2.value == null || d2 < retDist2.value) {
					closestSoFar.value = selem;
					retDist2.value = d2;
				}
			}
			
			// distance to each point (still important to do if there is more than two points)
			for(int i = 0; i < selem.getNumVert(); i++) {
				ImCoordinate c = selem.getPoint(i);
				double d2 = dist2(c.x, c.y, pointerX, pointerY);
				if(retDist2.value == null || d2 < retDist2.value) {
					closestSoFar.value = selem;
					retDist2.value = d2;
				}
			}	
			
		} else if(elem instanceof ImElemEllipse) {
			// a hit here automatically counts as the closest, distance of 0 away
			ImElemEllipse selem = (ImElemEllipse)elem;
			// A containment hit always overwrites the result, even when an earlier element also
			// scored 0. Among overlapping shapes, the last one visited wins.
			if(selem.contains((float)pointerX, (float)pointerY)) {
				closestSoFar.value = selem;
				retDist2.value = 0.;
			}
			
		} else if(elem instanceof ImElemPolygon) {
			// a hit here automatically counts as the closest, distance of 0 away
			ImElemPolygon selem = (ImElemPolygon)elem;
			if(selem.contains((float)pointerX, (float)pointerY)) {
				closestSoFar.value = selem;
				retDist2.value = 0.;
			}
			
		} else if(elem instanceof ImElemText) {
			// a hit here automatically counts as the closest, distance of 0 away
			ImElemText selem = (ImElemText)elem;
			// do we need to get this text object in order to test bounding box?
			QGraphicsTextItem item = new QGraphicsTextItem(selem.text);
			item.setFont(fontFromStyle(selem.font));
			QRectF bb = item.boundingRect();
			if( pointerX >= selem.pos.x && pointerY >= selem.pos.y
			 && pointerX <= selem.pos.x + bb.width() && pointerY <= selem.pos.y + bb.height() ) {
				closestSoFar.value = selem;
				retDist2.value = 0.;
			}
			
		} else if(elem instanceof ImElemImage) {
			ImElemImage selem = (ImElemImage)elem;
			// a hit here automatically counts as the closest, distance of 0 away
			// however, the bounding box could be torturously computed for this
			// get min and max coordinates of image
			QTransform qtrans = new QTransform(toQMatrix(selem.transformation));
			QPointF xyTopLeft = qtrans.map(new QPointF(0,0));
			QPointF xyBottomRight = qtrans.map(new QPointF(selem.w, selem.h));
			// This test uses the box spanned by the two mapped corners with strict inequalities.
			// It is not the exact transformed outline used by getElemAtPoint.
			if( pointerX > xyTopLeft.x() && pointerY > xyTopLeft.y()
			  && pointerX < xyBottomRight.x() && pointerY < xyBottomRight.y()) {
				closestSoFar.value = selem;
				retDist2.value = 0.;
			}
				
		} else {
			// class wasn't one of the Imgraph ones
			System.out.println("Warning: unhandled element " + elem.getClass());
		}
	}
	
	private QColor colorBoundingBox = new QColor("#c0c0c0");
	private QColor colorHandleBorder = new QColor(0, 0, 0);
	private QColor colorHandleFill = new QColor(255, 0, 0);

	/** Draws the handles on the screen */
	public void drawHandles(QGraphicsScene scene) {
		QPen penHandles = new QPen();
		penHandles.setColor(colorHandleBorder);
		QBrush brushHandles = new QBrush(Qt.BrushStyle.SolidPattern);
		brushHandles.setColor(colorHandleFill);
		
		for(GraphicsViewHandle h : handles) {
			// size is in screen coordinates
			double size = 5;
			QGraphicsRectItem item = new QGraphicsRectItem();
			item.setPen(penHandles);
			item.setBrush(brushHandles);
			// Handles are given a very large z so that they sit above every document item, whose z
			// values count up from zero.
			item.setZValue(1000000);
			item.setRect(h.x - size, h.y - size, size * 2, size * 2);
			
			scene.addItem(item);
		}
	}
	
	public int drawBoundingBox(QGraphicsScene scene, int z) {
		ImRect bb = dob.boundingBox;
		
		QPen penBB = new QPen();
		penBB.setColor(colorBoundingBox);
		
		final double w = bb.x2 - bb.x1;
		final double h = bb.y2 - bb.y1;
		final double f = 0.15;
		// Each corner mark is 15% of the shorter side. For example, a 200 x 100 box gives marks 15
		// units long.
		final double frac = Math.min(f*w, f*h);
		
		for(int ay = 0; ay < 2; ay++)
			for(int ax = 0; ax < 2; ax++) {
				double x = ax==0 ? bb.x1 : bb.x2;
				// The sign points each mark inward from its corner: positive from x1 and y1,
				// negative from x2 and y2.
				double sgnX = ax==0 ? frac : -frac;
				double y = ay==0 ? bb.y1 : bb.y2;
				double d = ay==0 ? frac : -frac;
				
				QGraphicsLineItem itemX = new QGraphicsLineItem();
				itemX.setPen(penBB);
				itemX.setZValue(z);
				itemX.setLine(x, y, x + sgnX, y);
				
				scene.addItem(itemX);
				
				QGraphicsLineItem itemY = new QGraphicsLineItem();
				itemY.setPen(penBB);
				itemY.setZValue(z);
				itemY.setLine(x, y, x, y + d);
				
				scene.addItem(itemY);
			}
		
		return z+1;
	}
	
	public void clearSelection() {
		selectedElements.clear();
	}
	
	public void select(ImElem e) {
		selectedElements.put(e, null);
	}
	
	public void deselect(ImElem e) {
		selectedElements.remove(e);
	}
	
	public Collection<ImElem> getSelected() {
		// This is the live key view of the selection, not a copy; later select and deselect calls
		// show through it.
		return selectedElements.keySet();
	}

	public void removeElement(ImElem e) {
		dob.removeElement(document, e);
		if(e instanceof ImElemImage) {
			// Cached pixmaps are keyed by blob ID, so the entry for a removed image is dropped
			// here.
			forgetImage((ImElemImage)e);
		}
	}

}
