package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsEllipseItem;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * Read-only view of an image object: the scene is built from the document by GraphicsViewBuilder,
 * with the element being drawn, the handles and the cursor circle on top when an editor sets them.
 */
public class GraphicsView extends QGraphicsView {

	protected GraphicsViewBuilder builder = new GraphicsViewBuilder();
	/**
	 * These defaults let the view be built before setObject is called.
	 */
	protected LabstoryDocument document = new LabstoryDocument(new DocumentInfo());
	protected DocumentObjectImage dob = new DocumentObjectImage();
	/** The element being drawn, not yet in the document. */
	protected ImElem currentDrawItem;
	/** Radius of the circle shown around the mouse, or null for none. */
	protected Double cursorRadius;
	protected boolean drawHandles;
	/**
	 * Widget coordinates. They are mapped to scene coordinates only when the cursor circle is
	 * drawn.
	 */
	protected QPoint lastMousePos = new QPoint();

	private QGraphicsEllipseItem cursorItem;

	public GraphicsView(QWidget parent) {
		super(parent);
		setScene(new QGraphicsScene());
		setRenderHint(QPainter.RenderHint.Antialiasing, true);
		setBackgroundBrush(new QBrush(new QColor(200, 200, 200)));
		// Mouse tracking delivers move events with no button held, so the cursor circle can follow
		// the mouse.
		setMouseTracking(true);
	}

	public void setObject(LabstoryDocument document, DocumentObjectImage dob) {
		this.document = document;
		this.dob = dob;
		builder.setObject(document, dob);
		buildSceneFromDoc();
	}

	public DocumentObjectImage getDocumentObject() {
		return dob;
	}

	/** Rebuilds the whole scene: the white page of the bounding box, the elements, the one being drawn, the handles. */
	public void buildSceneFromDoc() {
		QGraphicsScene scene = scene();
		scene.clear();
		// clear() has already taken the circle out of the scene, so the old reference is dropped.
		cursorItem = null;
		ImRect bb = dob.boundingBox;
		QGraphicsRectItem page = new QGraphicsRectItem();
		page.setRect(bb.x1, bb.y1, bb.getWidth(), bb.getHeight());
		page.setBrush(new QBrush(new QColor(255, 255, 255)));
		page.setPen(new QPen(new QColor(255, 255, 255)));
		// A z of -1 keeps the page behind every element, since element z values start at 0.
		page.setZValue(-1);
		scene.addItem(page);

		int z = 0;
		for (ImElem elem : dob.objects)
			z = builder.addToScene(scene, elem, z, 1) + 1;
		if (currentDrawItem != null)
			z = builder.addToScene(scene, currentDrawItem, z, 1) + 1;
		if (drawHandles)
			builder.addHandles(scene);
		// The scene rect is fixed to the bounding box, so scrolling stops at the page edge.
		setSceneRect(bb.x1, bb.y1, bb.getWidth(), bb.getHeight());
		updateCursor();
	}

	public ImRect calcBoundingBox() {
		return builder.calcBoundingBox();
	}

	public void centerOnAllObjects() {
		ImRect bb = dob.boundingBox;
		// Centre of the bounding box: x1=0 and x2=200 give x=100.
		centerOn(new QPointF((bb.x1 + bb.x2) / 2, (bb.y1 + bb.y2) / 2));
	}

	/** Shows the cursor circle of cursorRadius around the last mouse position. */
	public void updateCursor() {
		// The circle may already have left its scene, so it is removed only while it still belongs
		// to one.
		if (cursorItem != null && cursorItem.scene() != null)
			cursorItem.scene().removeItem(cursorItem);
		cursorItem = null;
		if (cursorRadius != null) {
			QPointF p = mapToScene(lastMousePos);
			cursorItem = new QGraphicsEllipseItem();
			// Bounding square of the circle. A radius of 5 at (100,50) gives a rect at (95,45), 10
			// by 10.
			cursorItem.setRect(p.x() - cursorRadius, p.y() - cursorRadius, 2 * cursorRadius, 2 * cursorRadius);
			QPen pen = new QPen(new QColor(0, 0, 0));
			pen.setStyle(Qt.PenStyle.DashLine);
			cursorItem.setPen(pen);
			// A z of 1e6 keeps the circle above the page and the elements.
			cursorItem.setZValue(1e6);
			scene().addItem(cursorItem);
		}
	}
}
