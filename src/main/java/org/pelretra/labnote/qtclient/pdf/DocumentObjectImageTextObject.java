/*
 * Draws a document image object inline inside a QTextDocument. intrinsicSize reserves a box 400
 * units wide whose height follows the image's bounding box. drawObject builds a graphics scene
 * from the document and image each time it paints, then renders the bounding-box region of that
 * scene into the reserved box.
 */
package org.pelretra.labnote.qtclient.pdf;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QTextDocument;
import com.trolltech.qt.gui.QTextFormat;
import com.trolltech.qt.gui.QTextObjectInterface;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.graphics.GraphicsViewBuilder;

public class DocumentObjectImageTextObject extends QTextObjectInterface {
	private LabstoryDocument doc;
	private DocumentObjectImage img;
	/**
	 * Fixed drawing width. Both the reserved size and the render target use it.
	 */
	private float w = 400;
	
	
	public DocumentObjectImageTextObject(LabstoryDocument doc, DocumentObjectImage img) {
		this.doc = doc;
		this.img = img;
	}
	@Override
	public void drawObject(QPainter p, QRectF rect, QTextDocument tdoc, int posInDocument,
			QTextFormat format) {
		double x = rect.x(), y=rect.y();
		GraphicsViewBuilder builder = new GraphicsViewBuilder();
		builder.setObject(doc, img);
		QGraphicsScene scene = new QGraphicsScene();
		// The scene is built at scale 1.0, so scene coordinates match the bounding-box coordinates
		// used as the source rectangle.
		builder.addDocumentToScene(scene, 1.0);

		// The target starts at the origin because the painter is translated to the object's
		// position before rendering.
		QRectF rectTarget = new QRectF(new QPointF(0,0), new QPointF(w, getH()));
		QRectF rectSource = new QRectF(
				new QPointF(img.boundingBox.x1,img.boundingBox.y1),
				new QPointF(img.boundingBox.x2,img.boundingBox.y2)
				);
		// save and restore keep the translation from affecting the rest of the text layout's
		// painting.
		p.save();
		p.translate(x, y);
		scene.render(p, rectTarget, rectSource);
		p.restore();
	}
	/**
	 * For example, a bounding box 200 wide and 100 high gives 100/200*400 = 200.
	 */
	private float getH() {
		// height that keeps the aspect ratio of the bounding box at width w
		return img.boundingBox.getHeight()/img.boundingBox.getWidth()*w;
	}
	@Override
	public QSizeF intrinsicSize(QTextDocument doc, int posInDocument, QTextFormat format) {
		return new QSizeF(w,getH());
	}

}
