/*
 * Draws a document's revision graph as a Qt graphics scene and lets the user pan, zoom and select
 * revisions. updateViewNodes loads nodes into the graph and doNodeLayout has the graph position
 * them. buildSceneFromNodes then rebuilds the whole scene from the node positions and the
 * selection set, and the view is centred in the middle of the 10000 by 10000 scene. The mouse,
 * wheel and resize handlers share LastPanPoint and currentViewCenter, and each of them moves the
 * view through setViewCenter, which clamps the centre so the visible area stays inside the scene
 * rectangle.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGraphicsPathItem;
import com.trolltech.qt.gui.QGraphicsPolygonItem;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsTextItem;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QTransform;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPolygonF;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVector2D;
import com.trolltech.qt.gui.QWheelEvent;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphBounds;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class RevisionTreeView extends QGraphicsView {
	
	/**
	 * Centre kept by this class rather than read back from Qt; setViewCenter writes it, and
	 * panning and zooming start from it.
	 */
	private QPointF currentViewCenter = new QPointF();
		
	/**
	 * Widget position of the last right-press or drag step; a null point means no pan is in
	 * progress.
	 */
	private QPoint LastPanPoint = new QPoint();
	
	private QColor colorBlack      = new QColor(0, 0, 0);
	/**
	 * Local boxes fill the right half of a node and remote boxes the left half, so a node present
	 * in both places shows both colours.
	 */
	private QColor colorBoxLocal   = new QColor(255, 200, 200);
	private QColor colorBoxRemote  = new QColor(200, 200, 255);
	private QColor colorBoxWorkingCopy = new QColor(100, 255, 100);
	private QColor colorBoxLost    = new QColor(100, 100, 100);
	private QColor colorSelected   = new QColor(255, 0, 0);
	
	/**
	 * Vertical step between the four text lines; node height is five steps, so 75 scene units.
	 */
	private double textHeight = 15;
	
	private RevisionGraph graph = new RevisionGraph();
	
	/**
	 * Holds current-revision ids; buildSceneFromNodes reads it to draw red borders.
	 */
	private HashSet<BlobID> selected = new HashSet();
	
	public RevisionTreeView(QWidget parent) {
		super(parent);
		// Scroll bars are off because navigation is by right-drag and the wheel.
		setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setMouseTracking(true);
		setEnabled(true);		
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);		
		setRenderHint(QPainter.RenderHint.Antialiasing, true);
		setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
		setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
		setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
	}
		
	public void buildSceneFromNodes() {
		// Every call replaces the scene with a new one, so previous items and their state are
		// dropped; node.width and node.height are computed here and written back into the graph
		// nodes.
		setSceneRect(0, 0, 10000, 10000);
			
		QGraphicsScene scene = new QGraphicsScene();
		setScene(scene);
			
		QPen penLocal  = new QPen(colorBoxLocal);
		QPen penRemote = new QPen(colorBoxRemote);
		QPen penEdges  = new QPen();
		penEdges.setColor(colorBlack);			
		
		QBrush brushLocal      = new QBrush(Qt.BrushStyle.SolidPattern);
		QBrush brushRemote     = new QBrush(Qt.BrushStyle.SolidPattern);
		QBrush brushArrow      = new QBrush(Qt.BrushStyle.SolidPattern);
		QBrush brushNotStored  = new QBrush(Qt.BrushStyle.SolidPattern);
		brushLocal.setColor(colorBoxLocal);
		brushRemote.setColor(colorBoxRemote);
		brushArrow.setColor(colorBlack);
		brushNotStored.setColor(colorBoxLost);
		
		QFont font = new QFont("Helvetica", 12);
		
		// Each node takes two z levels, boxes at z and text at z+1, so later nodes draw over
		// earlier ones; edges sit at -1 beneath all of them.
		int z = 0;
		for (BlobID rid : graph.mapIdNode.keySet()) { 
			RevisionGraphNode node = graph.mapIdNode.get(rid);
		
			QGraphicsTextItem textLine1 = new QGraphicsTextItem();
			textLine1.setPlainText(node.rev.getDevice());
			textLine1.setZValue(z+1);
			textLine1.setFont(font);
			// Lines stack downward from node.y: id at offset 0, date at 1, committer at 2 and
			// device at 3 steps; each is centred on node.x, e.g. a text 80 wide starts at
			// node.x-40.
			textLine1.setPos(node.x-textLine1.boundingRect().width()/2, node.y+textHeight*3);
			
			QGraphicsTextItem textLine2 = new QGraphicsTextItem();
			textLine2.setPlainText(node.rev.getCommitter());
			textLine2.setZValue(z+1);
			textLine2.setFont(font);
			textLine2.setPos(node.x-textLine2.boundingRect().width()/2, node.y+textHeight*2);

			QGraphicsTextItem textLine3 = new QGraphicsTextItem();
			String dateString = QTutil.formatDateTime(node.rev.getTimestamp());
			textLine3.setPlainText(dateString + "");
			textLine3.setZValue(z+1);
			textLine3.setFont(font);
			textLine3.setPos(node.x-textLine3.boundingRect().width()/2, node.y+textHeight*1);
			
			QGraphicsTextItem textLine4 = new QGraphicsTextItem();
			// BlobID.ZERO stands for a revision that has no commit yet.
			if (rid.equals(BlobID.ZERO)) textLine4.setPlainText("<not committed>");
			else textLine4.setPlainText(rid + "");
			textLine4.setZValue(z+1);
			textLine4.setFont(font);
			textLine4.setPos(node.x-textLine4.boundingRect().width()/2, node.y+textHeight*0);
			
			double nodeWidth = 0;
			nodeWidth = Math.max(nodeWidth, textLine1.boundingRect().width());
			nodeWidth = Math.max(nodeWidth, textLine2.boundingRect().width());
			nodeWidth = Math.max(nodeWidth, textLine3.boundingRect().width());
			nodeWidth = Math.max(nodeWidth, textLine4.boundingRect().width());
			// Widest line plus 20 of padding, e.g. 130 becomes 150.
			nodeWidth += 20;

			node.width = nodeWidth;
			node.height = textHeight * 5;
									
			// Rahmen drumrum
			QGraphicsRectItem rectAround = new QGraphicsRectItem();
			QPen penBorder = new QPen();
			// Selection is matched on the node's current revision, not on the map key rid.
			if (selected.contains(node.rev.getCurrentRevision())) {				
				penBorder.setColor(colorSelected);
				penBorder.setWidth(2);
			} else {
				penBorder.setColor(colorBlack);
			}
			// Not-stored nodes get a dashed border and a grey fill.
			if (node.isNotStored()) {				
				penBorder.setStyle(Qt.PenStyle.DashLine);				
			}
			rectAround.setPen(penBorder);
			if (node.isNotStored()) {
				rectAround.setBrush(brushNotStored);
			}			
			rectAround.setZValue(z);
			rectAround.setRect(node.x - nodeWidth/2, node.y, nodeWidth, node.height);
			
			// Rahmen drumrum, falls Working Copy
			int wcsize = 5;
			if (node.workingCopy) {
				QPen penWC = new QPen();
				penWC.setColor(colorBoxWorkingCopy);
				penWC.setWidth(2);
				QGraphicsRectItem rect = new QGraphicsRectItem();
				rect.setPen(penWC);
				rect.setZValue(z);
				// Frame sits wcsize outside each side, hence the extra 10 on width and height.
				rect.setRect(node.x - nodeWidth/2 - wcsize, node.y - wcsize, nodeWidth + 10, node.height + 10);
				scene.addItem(rect);
			}
			
			if (node.existsLocally) {
				QGraphicsRectItem rect = new QGraphicsRectItem();
				rect.setPen(penLocal); 
				rect.setBrush(brushLocal);
				rect.setZValue(z);
				rect.setRect(node.x, node.y, nodeWidth / 2, node.height);
				scene.addItem(rect);
			}
			if (node.existsRemote) {
				QGraphicsRectItem rect = new QGraphicsRectItem();
				rect.setPen(penRemote); 
				rect.setBrush(brushRemote);
				rect.setZValue(z);
				rect.setRect(node.x - nodeWidth/2, node.y, nodeWidth / 2, node.height);
				scene.addItem(rect);
			}				
			// Added after the half boxes at the same z, so the border, and for not-stored nodes
			// the grey fill, lies on top of them.
			scene.addItem(rectAround);
			scene.addItem(textLine1);
			scene.addItem(textLine2);
			scene.addItem(textLine3);
			scene.addItem(textLine4);
			z += 2;
			
			// jetzt die Pfeile
			for (BlobID did : node.rev.getDerives()) {
				RevisionGraphNode parentNode = graph.mapIdNode.get(did);
				
				// Ids that have no node in the graph get no edge.
				if (parentNode != null) {
					double x1 = node.x, y1 = node.y;
					double x2 = parentNode.x, y2 = parentNode.y + node.height;
					double arrowLength = 20;
					double arrowWidth = 6;
					
					double dx = x2 - x1;
					double dy = y2 - y1;
					// d bows the curve sideways by 3% of the segment, with the side set by where
					// the parent lies; e.g. dx=100, dy=200, x2>x1 gives d=-0.03 and ctrlPt1 at
					// (x1+31, y1+47).
					double d = x2 <= x1 ? 0.03 : -0.03;
					QPointF ctrlPt1 = new QPointF(x1 + 0.25*dx - d*dy, y1 + 0.25*dy + d*dx);
					QPointF ctrlPt2 = new QPointF(x1 + 0.75*dx - d*dy, y1 + 0.75*dy + d*dx);
					
					QPainterPath p = new QPainterPath();
					p.moveTo(x1, y1);
					p.cubicTo(ctrlPt1, ctrlPt2, new QPointF(x2, y2));
					
					QGraphicsPathItem path = new QGraphicsPathItem(p);
					path.setPen(penEdges);
					// Edges at -1 stay beneath every node box, which start at z 0.
					path.setZValue(-1);
					scene.addItem(path);
					
					// arrow
					QPolygonF poly = new QPolygonF();
					// d1 points from the parent end toward the child; the tip is the child's top,
					// and the base is 20 back and 6 to each side, e.g. a parent straight above
					// gives base points (x1-6, y1-20) and (x1+6, y1-20).
					QVector2D d1 = new QVector2D(x1-x2, y1-y2);					
					d1.normalize();
					QVector2D perp = new QVector2D(-d1.y(), d1.x());
					poly.add(x1, y1);
					poly.add(x1 - d1.x()*arrowLength + perp.x()*arrowWidth, 
							 y1 - d1.y()*arrowLength + perp.y()*arrowWidth);
					poly.add(x1 - d1.x()*arrowLength - perp.x()*arrowWidth, 
							 y1 - d1.y()*arrowLength - perp.y()*arrowWidth);					
					QGraphicsPolygonItem arrow = new QGraphicsPolygonItem(poly);
					arrow.setBrush(brushArrow);					
					arrow.setZValue(-1);					
					scene.addItem(arrow);
				}
			}
						
		}
					
	}
		
	public void setViewCenter(QPointF centerPoint) {
		// Allowed centres form the scene rect inset by half the visible size, e.g. a 10000-wide
		// scene and a 1000-wide view allow x from 500 to 9500, so 9800 becomes 9500.
		QRectF visibleArea = mapToScene(rect()).boundingRect();
		QRectF sceneBounds = sceneRect();

		double boundX = visibleArea.width() / 2.0;
		double boundY = visibleArea.height() / 2.0;
		double boundWidth = sceneBounds.width() - 2.0 * boundX;
		double boundHeight = sceneBounds.height() - 2.0 * boundY;
		QRectF bounds = new QRectF(boundX,
		                           boundY,
		                           boundWidth,
		                           boundHeight);

		if (bounds.contains(centerPoint)) {
		    currentViewCenter = centerPoint;
		} else {
		    // When the view shows the whole scene, clamping is impossible, so the scene's centre
		    // is used.
		    if (visibleArea.contains(sceneBounds)) {
		        // The view is bigger than the scene
		        currentViewCenter = sceneBounds.center();
		    } else {
		    	currentViewCenter = centerPoint;

		        // Correct the new centers position.
		        if (centerPoint.x() > bounds.x() + bounds.width()) {
		        	currentViewCenter.setX(bounds.x() + bounds.width());
		        } else if (centerPoint.x() < bounds.x()) {
		        	currentViewCenter.setX(bounds.x());
		        }
		        if (centerPoint.y() > bounds.y() + bounds.height()) {
		        	currentViewCenter.setY(bounds.y() + bounds.height());
		        } else if (centerPoint.y() < bounds.y()) {
		        	currentViewCenter.setY(bounds.y());
		        }
		    }
	    }
		centerOn(currentViewCenter);
	}
	
	private QPointF getViewCenter() {
		return currentViewCenter;
	}
	
	@Override
	public void mousePressEvent(QMouseEvent event) {
		// Right button drag the scroll area
		if (event.button() == Qt.MouseButton.RightButton) {
			// A right press starts a pan from this point.
			LastPanPoint = event.pos();
		} else if (event.button() == Qt.MouseButton.LeftButton) {		
			// Knoten selektieren
			QPointF spos = mapToScene(event.pos());
			RevisionGraphNode node = graph.nodeAtPoint(spos.x(), spos.y()); 
			if (node != null) {				
				// Liste nur löschen, wenn nicht Shift gedrückt ist
				if (!event.modifiers().isSet(Qt.KeyboardModifier.ShiftModifier))					
					selected.clear();
				selected.add(node.rev.getCurrentRevision());
				// The scene is rebuilt because highlight borders are applied only while building.
				buildSceneFromNodes();
			} else {
				selected.clear();
				buildSceneFromNodes();
			}
		}
	}
		
	@Override
	public void mouseReleaseEvent(QMouseEvent event) {
		// A null point ends the pan, so mouseMoveEvent stops panning.
		LastPanPoint = new QPoint();
	}
		
	@Override
	public void mouseMoveEvent(QMouseEvent event) {
		if (!LastPanPoint.isNull()) {
			// Get how much we panned
			QPointF delta = mapToScene(LastPanPoint).subtract(mapToScene(event.pos()));
			LastPanPoint = event.pos();
			// Update the center ie. do the pan
			setViewCenter(getViewCenter().add(delta));
		}
	}
	
	@Override
	public void wheelEvent(QWheelEvent event) {
		// Zoom keeps the scene point under the cursor fixed by shifting the centre by the amount
		// that point moved.
		QPointF pointBeforeScale = mapToScene(event.pos());
		QPointF screenCenter = getViewCenter();
		
		// Scale the view ie. do the zoom
		double scaleFactor = 1.15;
		// Any positive delta zooms in by 1.15; zero or negative zooms out by the same factor.
		if (event.delta() > 0) {
		    // Zoom in
			scale(scaleFactor, scaleFactor);
		} else {
		    // Zooming out
			scale(1.0 / scaleFactor, 1.0 / scaleFactor);
		}
		
		// Get the position after scaling, in scene coords
		QPointF pointAfterScale = mapToScene(event.pos());
		
		// Get the offset of how the screen moved
		QPointF offset = pointBeforeScale.subtract(pointAfterScale);
		
		// Adjust to the new center for correct zooming
		QPointF newCenter = screenCenter.add(offset);
		setViewCenter(newCenter);
	}
	
	@Override
	public void resizeEvent(QResizeEvent event) {
		// Get the rectangle of the visible area in scene coords
		QRectF visibleArea = mapToScene(rect()).boundingRect();
		// Re-centring on the current centre re-clamps it for the new widget size.
		setViewCenter(visibleArea.center());
		super.resizeEvent(event);
	}
	
			
	public void clearNodes() {
		// The scene is not rebuilt, so old items stay visible until the next build.
		graph.mapIdNode.clear();
		selected.clear();
	}
	
	public void doNodeLayout() {
		graph.doNodeLayout();
		buildSceneFromNodes();
		// 5000 is the middle of the 10000 by 10000 scene rect.
		setViewCenter(new QPointF(5000.0, 5000.0));
	}
	
	public Set<BlobID> getSelectedRevisions() {
		// Read-only view over the live set, so it reflects later selection changes.
		return Collections.unmodifiableSet(selected);
	}
	
	/**
	 *  Centers the view on all object, making sure, all objects fit in the view.
	 */
	public void centerOnAllObjects() {
		RevisionGraphBounds bounds = graph.getBounds();		
		
		if (bounds != null) {
			// Zoom fits the graph bounds into the widget with 20% margin and never enlarges beyond
			// 1:1; it replaces the current zoom.
			double scale1 = (double) width() / (double) bounds.getWidth();
			double scale2 = height() / (double) bounds.getHeight();

			double scale = Math.min(scale1, scale2) * 0.8;
			if (scale > 1.0) scale = 1.0;
			// Passing false replaces the transform instead of combining it with the current one.
			setTransform(QTransform.fromScale(scale, scale), false);
			
			setViewCenter(new QPointF(
					(bounds.x1 + bounds.x2) / 2.0,
					(bounds.y1 + bounds.y2) / 2.0));
		}
	}

	public RevisionGraph getGraph() {
		return graph;
	}
	
	/**
	 *  Updates the view object with the revisions of the given document
	 */
	public void updateViewNodes(Client client, DocumentID id) {
		try {
			selected.clear();
			// On IOException the trace is printed and layout still runs on whatever nodes the
			// graph then holds.
			graph.getNodesForDocument(client, id);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.doNodeLayout();
	}
	
}
