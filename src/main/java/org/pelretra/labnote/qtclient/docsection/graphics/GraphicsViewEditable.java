/*
 * Turns mouse input on the view into edits of the image document `dob`, according to the active
 * Tool. A left press selects elements or handles, asks for text, erases, or starts a pending
 * `currentDrawItem`. Later moves reshape that pending item, drag the grabbed handle, or keep
 * erasing. A release adds the pending item to `dob.objects`. The style setters store settings for
 * new elements and also push them onto every selected element. Nearly every change ends with
 * buildSceneFromDoc(), which redraws the scene from the document.
 */
package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

import java.io.File;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImageUtils;
import org.pelretra.labnote.client.docobject.image.ImColor;
import org.pelretra.labnote.client.docobject.image.ImCoordinate;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImElemEllipse;
import org.pelretra.labnote.client.docobject.image.ImElemImage;
import org.pelretra.labnote.client.docobject.image.ImElemLineSegment;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;
import org.pelretra.labnote.client.docobject.image.ImElemText;
import org.pelretra.labnote.client.docobject.image.ImFillStyle;
import org.pelretra.labnote.client.docobject.image.ImFont;
import org.pelretra.labnote.client.docobject.image.ImLineStyle;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.util.Mutable;

public class GraphicsViewEditable extends GraphicsView
{

	/**
	 * Chooses how presses, drags and releases are read; NONE makes left presses do nothing beyond
	 * the superclass handling.
	 */
	public enum Tool {
		NONE, SELECT, ERASER, FREEHANDLINE,
		STRAIGHTLINE,TEXT,CIRCLE,RECTANGLE
	};

	private Tool currentTool=Tool.NONE;

	private QMenu menuPopup;
	/**
	 * Element the last popup menu was opened for; actionPopupSaveImage reads it and then clears
	 * it.
	 */
	private ImElem popupObjectRef;

	//help structure
	private ImColor editingColorLine=ImColor.black;
	/**
	 * Current style settings: new elements take them, and the setters below also copy them onto
	 * selected elements.
	 */
	private ImColor editingColorFill=ImColor.black;
	private int currentFontSize=15;
	private float currentFontWeight=1.0f;
	private int currentFontStyle=0;
	/**
	 * Zero also drives updateCursor: line tools then get no cursor radius and the eraser falls
	 * back to 30.
	 */
	private int editingLineThickness=0; //thin

	public GraphicsViewEditable(QWidget parent) {
		super(parent);

	}

	/**
	 * Clearing currentDrawItem drops an unfinished shape that was never added to dob; handles are
	 * drawn only for SELECT, and the rebuild makes that visible.
	 */
	public void setTool(Tool t)
	{
		currentTool=t;
		currentDrawItem=null;
		drawHandles=(t==Tool.SELECT);
		buildSceneFromDoc();
		updateCursor();
	}

	/**
	 * Each setter stores the value for future elements, rewrites that attribute on each selected
	 * element, then redraws; selected elements without that attribute stay unchanged.
	 */
	public void setEditingFontSize(int size)
	{
		currentFontSize=size;
		for(ImElem elem:builder.getSelected())
			setEditingFontSize(size,elem);
		buildSceneFromDoc();
	}
	/**
	 * The int weight is widened to float, so this entry point cannot set a fractional weight.
	 */
	public void setEditingFontWeight(int w)
	{
		currentFontWeight=w;
		for(ImElem elem:builder.getSelected())
			setEditingFontWeight(currentFontWeight,elem);
		buildSceneFromDoc();
	}

	public void setEditingFontStyle(int i)
	{
		currentFontStyle=i;
		for(ImElem elem:builder.getSelected())
			setEditingFontStyle(currentFontStyle,elem);
		buildSceneFromDoc();
	}

	public void setEditingLineColor(ImColor col)
	{
		editingColorLine=col;
		for(ImElem elem:builder.getSelected())
			setEditingLineColor(col,elem);
		buildSceneFromDoc();
	}

	public void setEditingFillColor(ImColor col)
	{
		editingColorFill=col;
		for(ImElem elem:builder.getSelected())
			setEditingFillColor(col,elem);
		buildSceneFromDoc();
	}



	public void setLineThickness(int t)
	{
		editingLineThickness=t;
		for(ImElem elem:builder.getSelected())
			setEditingLineThickness(t,elem);
		buildSceneFromDoc();
	}


	private ImColor getCurrentLineColor()
	{
		return editingColorLine;
	}

	private ImColor getCurrentFillColor()
	{
		return editingColorFill;
	}

	/**
	 * Uses the current size, weight and style, so newly created text matches the chosen settings.
	 */
	private ImFont getCurrentFont()
	{
		return new ImFont(currentFontSize,currentFontWeight,currentFontStyle);
	}

	/**
	 * The fill style holds only the fill colour, while the line style pairs the line colour with
	 * the thickness.
	 */
	private ImFillStyle getCurrentFillStyle()
	{
		ImFillStyle style=new ImFillStyle(getCurrentFillColor());
		return style;
	}
	private ImLineStyle getCurrentLineStyle()
	{
		return new ImLineStyle(editingColorLine,editingLineThickness);
	}

	/**
	 * The font is replaced by the value returned from ImFont's update call; only text elements
	 * have a font.
	 */
	private void setEditingFontSize(int size,ImElem elem)
	{
		if(elem instanceof ImElemText)
			((ImElemText)elem).font=((ImElemText)elem).font.updateSize(size);
	}

	private void setEditingFontWeight(float w,ImElem elem)
	{
		if(elem instanceof ImElemText)
			((ImElemText)elem).font=((ImElemText)elem).font.updateWeight(w);
	}

	private void setEditingFontStyle(int style,ImElem elem)
	{
		if(elem instanceof ImElemText)
			((ImElemText)elem).font=((ImElemText)elem).font.updateStyle(style);
	}

	/**
	 * Text has no line style, so its single colour takes the line colour, the same way new text
	 * gets its colour in mousePressEvent.
	 */
	private void setEditingLineColor(ImColor col,ImElem elem)
	{
		if(elem instanceof ImElemEllipse)
			((ImElemEllipse)elem).linestyle=((ImElemEllipse)elem).linestyle.updateLineStyleColor(col);
		else if(elem instanceof ImElemLineSegment)
			((ImElemLineSegment)elem).linestyle=((ImElemLineSegment)elem).linestyle.updateLineStyleColor(col);
		else if(elem instanceof ImElemPolygon)
			((ImElemPolygon)elem).linestyle=((ImElemPolygon)elem).linestyle.updateLineStyleColor(col);
		else if(elem instanceof ImElemText)
			((ImElemText)elem).color=col;
	}

	private void setEditingFillColor(ImColor col,ImElem elem)
	{
		// Only ellipses and polygons have a fill; line segments and text are skipped.
		if(elem instanceof ImElemEllipse)
			((ImElemEllipse)elem).fillstyle=((ImElemEllipse)elem).fillstyle.updateFillStyleColor(col);
		else if(elem instanceof ImElemPolygon)
			((ImElemPolygon)elem).fillstyle=((ImElemPolygon)elem).fillstyle.updateFillStyleColor(col);
	}

	private void setEditingLineThickness(int t,ImElem elem)
	{
		// Text elements are not affected by thickness.
		if(elem instanceof ImElemEllipse)
			((ImElemEllipse)elem).linestyle=((ImElemEllipse)elem).linestyle.updateLineThickness(t);
		else if(elem instanceof ImElemLineSegment)
			((ImElemLineSegment)elem).linestyle=((ImElemLineSegment)elem).linestyle.updateLineThickness(t);
		else if(elem instanceof ImElemPolygon)
			((ImElemPolygon)elem).linestyle=((ImElemPolygon)elem).linestyle.updateLineThickness(t);
	}


	/**
	 * True from a left press to a left release; it lets mouseMoveEvent keep erasing while the
	 * mouse is dragged.
	 */
	private boolean holdLeftButton=false;

	/** Current selected handle */
	private GraphicsViewHandle currentHandle=null;

	@Override
	public void mousePressEvent(QMouseEvent event)
	{
		super.mousePressEvent(event);

		if(event.button() == Qt.MouseButton.LeftButton)
			holdLeftButton=true;

		// Stored in view coordinates; mouseMoveEvent maps it to the scene to get drag deltas.
		lastMousePos=event.pos();

		QPointF spos=mapToScene(event.pos());

		/* Send tool event */
		if(event.button() == Qt.MouseButton.LeftButton)
		{
			if(currentTool==Tool.SELECT)
			{
				//find distance for cutoff
				QPointF tempVector=mapToScene(50,0).subtract(mapToScene(0,0));
				// The cutoff is the squared scene length of 50 view pixels, so the pick distance
				// stays the same on screen at any zoom; for example, at zoom 2 those 50 px span 25
				// scene units, giving 625.
				double cutOffHandleDist2=tempVector.x()*tempVector.x()+
				                         tempVector.y()*tempVector.y();

				// A nearby handle takes priority over picking an element; mouseMoveEvent then
				// drags it until any button is released.
				currentHandle=builder.getNearbyHandle(spos.x(),spos.y(),cutOffHandleDist2);
				if(currentHandle==null)
				{
					// The builder reports the nearest element's squared distance through this
					// holder; if it stays null, no cutoff is applied.
					Mutable<Double> nearestElementDist2=new Mutable<Double>();
					ImElem nearestElement=builder.getNearbyElement(spos.x(),spos.y(),nearestElementDist2);
					//fixme: dist hack for polygons
					if(nearestElementDist2.value!=null && nearestElementDist2.value>cutOffHandleDist2)
						nearestElement=null;

					//if no currently selected object near, select a new object
					if(nearestElement!=null)
					{
						// Shift toggles the element in or out of the selection, while a plain
						// click replaces the whole selection.
						if(event.modifiers().isSet(Qt.KeyboardModifier.ShiftModifier))
						{
							System.err.println("shift hmm");

							if(builder.getSelected().contains(nearestElement))
								builder.deselect(nearestElement);
							else
								builder.select(nearestElement);
						}
						else
						{
							//deselect all and select a new object
							builder.clearSelection();
							builder.select(nearestElement);
						}
					}
					else
					{
						//nothing selected here, then remove all
						builder.clearSelection();
					}
				}

				// Rebuilt so that selection marks and handles follow the new selection.
				buildSceneFromDoc();
			}
			else if(currentTool==Tool.TEXT)
			{
				// Clicking on an existing text element edits it in place; otherwise a new element
				// is created at the click point.
				ImElemText selem=builder.getElemAtPoint(spos,ImElemText.class);
				String text="";
				if(selem!=null)
					text=selem.text;
				// A null or empty result leaves the document unchanged, so this dialog cannot
				// clear existing text.
				text=QInputDialog.getText(this,QtProgramInfo.programName,tr("Enter text"),QLineEdit.EchoMode.Normal,text);

				if(text!=null && !text.equals(""))
				{
					if(selem==null)
					{
						selem=new ImElemText();
						selem.setPos((float)spos.x(),(float)spos.y());
						selem.color=getCurrentLineColor();
						selem.font=getCurrentFont();
						dob.objects.add(selem);
					}
					selem.text=text;
					buildSceneFromDoc();
				}
			}
			else if(currentTool==Tool.FREEHANDLINE || currentTool==Tool.STRAIGHTLINE)
			{
				//start drawing free hand line
				ImElemLineSegment selem=new ImElemLineSegment();
				// Both line tools start with one vertex; mouseMoveEvent adds more vertices and the
				// release commits the segment.
				selem.addPoint((float)spos.x(),(float)spos.y());
				selem.linestyle=getCurrentLineStyle();
				currentDrawItem=selem;
			}
			else if(currentTool==Tool.RECTANGLE)
			{
				// Four corners start at the press point; mouseMoveEvent keeps corner 0 fixed and
				// moves the other three so they span a rectangle to the cursor.
				ImElemPolygon selem=new ImElemPolygon();
				selem.addPoint((float)spos.x(),(float)spos.y());
				selem.addPoint((float)spos.x(),(float)spos.y());
				selem.addPoint((float)spos.x(),(float)spos.y());
				selem.addPoint((float)spos.x(),(float)spos.y());
				selem.linestyle=getCurrentLineStyle();
				selem.fillstyle=getCurrentFillStyle();
				currentDrawItem=selem;
			}
			else if(currentTool==Tool.CIRCLE)
			{
				//start drawing circle
				ImElemEllipse selem=new ImElemEllipse();
				// Only the centre is set here; the drag in mouseMoveEvent sets the radius.
				selem.pos=new ImCoordinate((float)spos.x(),(float)spos.y());
				selem.linestyle=getCurrentLineStyle();
				selem.fillstyle=getCurrentFillStyle();
				currentDrawItem=selem;
			}
			else if(currentTool==Tool.ERASER)
			{
				// eraseAt reports whether anything was removed, and the scene is rebuilt only in
				// that case.
				if(DocumentObjectImageUtils.eraseAt(dob,new ImCoordinate((float)spos.x(),
				                                    (float)spos.y()),cursorRadius))
				{
					buildSceneFromDoc();
				}
			}
		}
	}
	@Override
	public void mouseReleaseEvent(QMouseEvent event)
	{
		super.mouseReleaseEvent(event);
		// Any button release ends a handle drag.
		QPointF spos=mapToScene(event.pos());

		if(event.button() == Qt.MouseButton.LeftButton)
			holdLeftButton=false;

		//release handle
		currentHandle=null;

		/* Item creation events */
		if(currentTool==Tool.STRAIGHTLINE && currentDrawItem!=null &&
		      currentDrawItem instanceof ImElemLineSegment)
		{
			// A pending item joins dob only here, so switching tool before the release discards
			// it; a release of any button commits it.
			ImElemLineSegment selem=(ImElemLineSegment)currentDrawItem;
			dob.objects.add(selem);
			currentDrawItem=null;
			buildSceneFromDoc();

		}
		else if(currentTool==Tool.FREEHANDLINE && currentDrawItem!=null &&
		        currentDrawItem instanceof ImElemLineSegment)
		{
			ImElemLineSegment selem=(ImElemLineSegment)currentDrawItem;
			dob.objects.add(selem);
			currentDrawItem=null;
			buildSceneFromDoc();

		}
		else if(currentTool==Tool.CIRCLE && currentDrawItem!=null &&
		        currentDrawItem instanceof ImElemEllipse)
		{
			dob.objects.add(currentDrawItem);
			currentDrawItem=null;
			buildSceneFromDoc();
		}
		else if(currentTool==Tool.RECTANGLE && currentDrawItem!=null &&
		        currentDrawItem instanceof ImElemPolygon)
		{
			dob.objects.add(currentDrawItem);
			currentDrawItem=null;
			buildSceneFromDoc();
		}
		else if(event.button() == Qt.MouseButton.RightButton)
		{
			// The popup is reached only when no pending item was committed by the branches above.
			ImElem elem=builder.getElemAtPoint(spos);

			if(elem!=null)
			{
				createPopupMenu(elem,event);
			}
		}
	}


	/**
	 * Only image elements get an entry ("Save image"); for other elements the menu is empty.
	 * popupObjectRef is set before exec, which blocks while the menu is open, so the triggered
	 * slot can read it.
	 */
	public void createPopupMenu(ImElem elem,QMouseEvent event)
	{
System.out.println("create popup");
		menuPopup=new QMenu();
		if(elem instanceof ImElemImage)
		{
			QAction aPopupSaveIm=menuPopup.addAction(tr("Save image"));
			aPopupSaveIm.triggered.connect(this,"actionPopupSaveImage()");
		}

		popupObjectRef=elem;
		menuPopup.exec(event.globalPos());


	}


	/**
	 * Priority order: handle drag, then eraser drag, then reshaping the pending draw item.
	 */
	@Override
	public void mouseMoveEvent(QMouseEvent event)
	{
		super.mouseMoveEvent(event);
		QPointF spos=mapToScene(event.pos());
		QPointF lastpos=mapToScene(lastMousePos);

		/* Calculate change */
		double dx=spos.x()-lastpos.x();
		double dy=spos.y()-lastpos.y();

		if(currentHandle!=null)
		{
			// The handle receives both the relative delta and the absolute cursor position.
			currentHandle.move((float)dx,(float)dy,(float)spos.x(),(float)spos.y());
			buildSceneFromDoc();
		}
		else if(currentTool==Tool.ERASER && holdLeftButton)
		{
			if(DocumentObjectImageUtils.eraseAt(dob,new ImCoordinate((float)spos.x(),(float)spos.y()),cursorRadius))
			{
				buildSceneFromDoc();
			}
		}
		else if(currentDrawItem!=null)
		{
			//modify drawing element
			if(currentTool==Tool.FREEHANDLINE)
			{
				ImElemLineSegment selem=(ImElemLineSegment)currentDrawItem;

				/* If two points within some distance of each other, do not add point */
				int nv=selem.getNumVert();
				if(nv>=2)
				{
					//fixme: view distance may be smaller
					QPoint p1=mapFromScene(fromImCoordinate(selem.getPoint(nv-1)));
					QPoint p2=mapFromScene(fromImCoordinate(selem.getPoint(nv-2)));
					//check distance
					QPoint d = p1.subtract(p2);
					int minDistSquared=5*5;
					if(d.x()*d.x()+d.y()*d.y()<minDistSquared)
						selem.removePoint(nv-1);
				}

				selem.addPoint((float)spos.x(),(float)spos.y());
			}
			else if(currentTool==Tool.STRAIGHTLINE)
			{
				ImElemLineSegment selem=(ImElemLineSegment)currentDrawItem;
				// Keeps two vertices: the start point, plus a second vertex that follows the
				// cursor.
				if(selem.getNumVert()==2)
					selem.removePoint(1);
				selem.addPoint((float)spos.x(),(float)spos.y());
			}
			else if(currentTool==Tool.CIRCLE)
			{
				ImElemEllipse selem=(ImElemEllipse)currentDrawItem;
				// The radius is the scene distance from the centre to the cursor; for example,
				// centre (10,10) and cursor (13,14) give rx=ry=5.
				double edx=selem.pos.x-spos.x();
				double edy=selem.pos.y-spos.y();
				selem.rx= selem.ry=(float)Math.sqrt(edx*edx+edy*edy);
			}
			else if(currentTool==Tool.RECTANGLE)
			{
				ImElemPolygon selem=(ImElemPolygon)currentDrawItem;
				ImCoordinate c1=selem.getPoint(0);
				ImCoordinate c2=selem.getPoint(1);
				ImCoordinate c3=selem.getPoint(2);
				ImCoordinate c4=selem.getPoint(3);

				// Corners become (x1,y1), (x1,y2), (x2,y2), (x2,y1), tracing the edges in order;
				// the coordinate objects are changed in place.
				float x1=c1.x, y1=c1.y;
				float x2=(float)spos.x(), y2=(float)spos.y();

				c2.x=x1;
				c2.y=y2;

				c3.x=x2;
				c3.y=y2;

				c4.x=x2;
				c4.y=y1;
			}
			buildSceneFromDoc();
		}

		// Updated on every move so that the next delta is measured from this event.
		lastMousePos=event.pos();
	}


	private static QPointF fromImCoordinate(ImCoordinate pos)
	{
		return new QPointF(pos.x,pos.y);
	}








	/**
	 * Line tools use half the thickness as the cursor radius; the eraser uses the full thickness,
	 * which is also the radius passed to eraseAt. For example, thickness 8 gives 4 for lines and 8
	 * for the eraser.
	 */
	@Override
	public void updateCursor()
	{
		if(currentTool==Tool.STRAIGHTLINE || currentTool==Tool.FREEHANDLINE)
		{
			if(editingLineThickness!=0)
				cursorRadius=editingLineThickness/2.0;
			else
				cursorRadius=null;
		}
		else if(currentTool==Tool.ERASER)
		{
			//fixme: use image DPI info
			if(editingLineThickness!=0)
			{
				cursorRadius=(double)editingLineThickness;
			}
			else
				cursorRadius=30.0;
		}
		else
			cursorRadius=null;
		super.updateCursor();
	}


	/**
	 * Replaces the document's bounding box with the computed extent of its contents.
	 */
	public void fitBoundingBox() {
		dob.boundingBox=calcBoundingBox();
		buildSceneFromDoc();
	}

	public void insertImage(String filename,int w,int h,boolean deleteLater) {
		// The image is placed at the scene point under the centre of the view.
		QPointF p=mapToScene(width()/2,height()/2);
		ImElemImage iom=dob.createImage(document,new File(filename),w,h,deleteLater);
		iom.setPos((float)p.x(),(float)p.y());
		dob.objects.add(iom);
		buildSceneFromDoc();
	}

	public void actionPopupSaveImage()
	{
		// The cast holds because the Save image action is only added for image elements.
		ImElemImage im=(ImElemImage)popupObjectRef;
		File f=QTutil.saveFileDialog(this,"Save image",null,"png",QTutil.buildFileDialogSupportedFormatsFilter("Image",QTutil.getSupportedImageFormats()));
		if(f!=null)
		{
			QPixmap pix=builder.getImage(im);
			// save returns false on failure, and the user then gets an error dialog.
			if(!pix.save(f.toString())) {
				QMessageBox.critical(this,QtProgramInfo.programName, tr("Unable to save image")+": "+f);
			}
		}
		popupObjectRef=null;
	}



	/* Editing: Cut, paste, copy */
	public void paste() {
		// Only clipboard content holding an image document object is accepted; its elements are
		// appended to dob and become the new selection.
		DocumentObject obj=QTutil.copyObjectFromClipboard();
		if(obj==null || !(obj instanceof DocumentObjectImage))
			return;
		System.err.println("found image!");
		DocumentObjectImage fromim=(DocumentObjectImage)obj;
		dob.objects.addAll(fromim.objects);
		builder.clearSelection();
		for(ImElem e:fromim.objects)
			builder.select(e);
		buildSceneFromDoc();
	}

	public void cutSelected() {
		// Copy must run before delete, because deleteSelected clears the selection.
		copySelected();
		deleteSelected();
	}
	public void copySelected() {
		// Wraps the selected elements in a new image document object for the clipboard.
		DocumentObjectImage newim=new DocumentObjectImage();
		for(ImElem e:builder.getSelected())
			newim.objects.add(e);
		QTutil.copyObjectToClipboard(newim);
	}
	public void deleteSelected() {
		// Removal goes through the builder, and the selection is cleared afterwards.
		for(ImElem e:builder.getSelected())
			builder.removeElement(e);
		builder.clearSelection();
		buildSceneFromDoc();
	}

}
