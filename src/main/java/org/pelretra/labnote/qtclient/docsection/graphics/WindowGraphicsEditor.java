/*
 * Provides a Qt main window for editing a DocumentObjectImage, with a GraphicsViewEditable as its
 * central widget. The constructor gives the view the document and image, then builds the toolbar,
 * fills the combo boxes and builds the menu. It then calls each setting action once, so the view
 * starts with the combos' initial choices. Tool buttons, combos and menu items are connected by
 * signal strings to public methods, which pass each choice on to the view. On close, an image that
 * started empty and now has content prompts about fitting a bounding box, and the owning section
 * is then told of the edit.
 */
package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMenuBar;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QToolButton;

import java.util.List;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImColor;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WindowGraphicsEditor extends QMainWindow {
	
	private QToolButton bBold;
	private QToolButton bItalic;
	/**
	 * Created in a field initializer, so it exists before the constructor body calls setObject and
	 * the fill methods.
	 */
	private GraphicsViewEditable view = new GraphicsViewEditable(this);
	private final QMenuBar menuBar = new QMenuBar();
 
	/**
	 * addToolBar runs during field initialization, so the toolbar is already attached when
	 * fillToolbar adds widgets to it.
	 */
	private final QToolBar toolbar = addToolBar("toolbar");
	private QComboBox comboLineWidth = new QComboBox();
	private QComboBox comboLineColor = new QComboBox();
	private QComboBox comboFontSize = new QComboBox();
	private QComboBox comboFillColor = new QComboBox();
	/**
	 * A QButtonGroup is exclusive by default, so only one drawing-tool button stays checked at a
	 * time.
	 */
	private QButtonGroup toolGroup = new QButtonGroup(this);
	/**
	 * Records whether the image had no objects when the window opened; closeEvent uses it to
	 * decide whether to offer the bounding-box fit.
	 */
	private boolean firstTime = false;
	/**
	 * Null when the editor runs standalone from main; closeEvent checks it before notifying.
	 */
	private DocSectionGraphics docSection=null;
	
	public WindowGraphicsEditor(DocSectionGraphics docSection,LabstoryDocument document,DocumentObjectImage ob) {

		this.docSection=docSection;
		
		//Set document
		view.setObject(document,ob);
		
		setCentralWidget(view);
		
		//Let comboboxes fill the toolbar height
		comboLineColor.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
		comboLineWidth.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
		comboFillColor.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
		comboFontSize.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);

		// Taken before any editing, so it reflects the image as it was opened.
		if (ob.objects.isEmpty()) firstTime = true;
		
		// fillToolbar must come first because it creates bBold and bItalic, which actionBold and
		// actionItalic read.
		fillToolbar();
		fillCombo();
		fillMenu();
		// These calls read the combos' current items, so they must follow fillCombo. They are
		// needed because the combos' activated signal does not fire for the initial selection.
		actionFontSize();
		actionBold();
		actionItalic();
		actionLineColor();
		actionFillColor();
		actionLineThickness();
		
		//Configure and show window
		setMinimumSize(100, 100);
		resize(600, 500);
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Edit image"));
		
		QtLabstoryResource.setWindowIcon(this);
		setWindowModality(Qt.WindowModality.WindowModal);
		show();
		showMaximized();

		view.centerOnAllObjects();
		
	}


	private void fillMenu()
	{

		QMenu mImage = menuBar.addMenu(tr("Image"));
		QAction miFitBoundary = mImage.addAction(tr("Fit boundary"));
		QAction miZoomAll = mImage.addAction(tr("Zoom all"));
		QAction miClose = mImage.addAction(tr("Close"));
		
		// Slots are named by signature strings, so renaming an action method breaks its link at
		// runtime, not at compile time.
		miFitBoundary.triggered.connect(this,"actionFitBoundary()");
		miClose.triggered.connect(this,"actionClose()");
		miZoomAll.triggered.connect(this,"actionZoomAll()");
		
		QMenu mEdit = menuBar.addMenu(tr("Edit"));
		QAction miCut = mEdit.addAction(tr("Cut"));
		QAction miCopy = mEdit.addAction(tr("Copy"));
		QAction miPaste = mEdit.addAction(tr("Paste"));
		QAction miDelete = mEdit.addAction(tr("Delete selected"));
				
		// Edit menu items go straight to the view's slots, with no handling in this window.
		miPaste.triggered.connect(view,"paste()");
		miCut.triggered.connect(view,"cutSelected()");
		miCopy.triggered.connect(view,"copySelected()");
		miDelete.triggered.connect(view,"deleteSelected()");
		
		setMenuBar(menuBar);
		
		
	}


	/**
	 * Adds one item per ImColor.standardColors entry, with a 12-pixel circle icon and no text. The
	 * circle is filled when fillBrush is true and outlined with a 2-pixel pen otherwise. The
	 * ImColor is stored as item data, and actionLineColor and actionFillColor read it back.
	 */
	public void fillColorCombo(QComboBox combo,boolean fillBrush)
	{
		
		//Add the set of standard colors
		int size = 12;
		for (ImColor col : ImColor.standardColors)
		{

			//Create pixmap to use as icon for the color combobox
			QPixmap pm = new QPixmap(size,size);
			// Alpha 0 makes the background transparent, so only the circle shows in the icon.
			pm.fill(new QColor(0,0,0,0));
			QPainter p = new QPainter(pm);
			if (fillBrush) p.setBrush(GraphicsViewBuilder.toQColor(col));
			else
			{
				QPen pen = new QPen(GraphicsViewBuilder.toQColor(col));
				pen.setWidth(2);
				p.setPen(pen);
				
			}
			// A 10-pixel ellipse at offset 1 leaves a 1-pixel margin inside the 12-pixel pixmap,
			// which keeps the 2-pixel outline from being clipped.
			p.drawEllipse(1,1,10,10);
			// The painter must be ended before the pixmap is used as an icon.
			p.end();
			
			//Add the color with icon
			combo.addItem(new QIcon(pm),null,col);

		}
		combo.setIconSize(new QSize(size, size));		

	}
	
	
	public void fillCombo()
	{

		
		fillColorCombo(comboLineColor,false);
		fillColorCombo(comboFillColor,true);
		
		//Create line thickness combobox
		comboLineWidth.addItem(null,"<no thickness>",0);
		for (int t=1;t<10;t++)
		{
			
			//Create pixmap to add as icon to the line thickness combobox
			QPixmap pm = new QPixmap(10,10);
			pm.fill(new QColor(0,0,0,0));
			QPainter p = new QPainter(pm);

			QPen pen = new QPen();
			pen.setColor(new QColor("black"));
			pen.setWidth(t);
			p.setPen(pen);
			int mid = 5;
			// mid is 5 in a 10-pixel-tall pixmap, so each sample line is vertically centred,
			// whatever its width t.
			p.drawLine(0,mid,pm.width(),mid);
			p.end();
			
			comboLineWidth.addItem(new QIcon(pm),null,t);
		}

		//Create font size combobox
		int[] sizes = new int[]{6,7,8,9,10,11,12,13,14,15,16,18,20,22,24,26,28,32,36,40,44,48,54,60,66,72,80,88,96};

		for (int i=0;i<sizes.length;i++)
		{
			comboFontSize.addItem(""+sizes[i]);
		}
		
		// Index 6 of sizes is 12, so the editor starts at font size 12.
		comboFontSize.setCurrentIndex(6);

	}

	
	/**
	 * Tool buttons join toolGroup, which makes the choice of drawing tool exclusive.
	 */
	private QToolButton buildSelectableToolItem(QIcon ico,String tooltip)
	{
		
		QToolButton b = new QToolButton();
		b.setIcon(ico);
		b.setToolTip(tooltip);
		b.setCheckable(true);
		toolbar.addWidget(b);		
		toolGroup.addButton(b);
		b.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
		
		return b;
		
	}
	

	/**
	 * Unlike tool items, these are not added to toolGroup, so bold and italic toggle independently
	 * of each other and of the tool.
	 */
	private QToolButton buildCheckableToolbarItem(QIcon ico,String tooltip)
	{
		
		QToolButton b = new QToolButton();
		b.setIcon(ico);
		b.setToolTip(tooltip);
		b.setCheckable(true);
		toolbar.addWidget(b);		
		b.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
		return b;
		
	}
	
	
	private void fillToolbar()
	{
	
		
		//Create toolbar
		QToolButton bSelect = buildSelectableToolItem(new QIcon(QtLabstoryResource.drawSelect),tr("Select"));
		QToolButton bErase = buildSelectableToolItem(new QIcon(QtLabstoryResource.drawEraser),tr("Eraser tool"));
		QToolButton bText = buildSelectableToolItem(new QIcon(QtLabstoryResource.drawText),tr("Edit text"));
		
		QToolButton bFreehandLine = buildSelectableToolItem(new QIcon(QtLabstoryResource.drawFreehand),tr("Draw freehand drawing"));
		QToolButton bStraightLine = buildSelectableToolItem(new QIcon(QtLabstoryResource.drawStraightline),tr("Draw straight line"));
		QToolButton bCircle = buildSelectableToolItem(new QIcon(QtLabstoryResource.drawCircle),tr("Draw circles"));		
		QToolButton bRect = buildSelectableToolItem(new QIcon(QtLabstoryResource.drawRect),tr("Draw rectangle"));		

		toolbar.addSeparator();
		toolbar.addWidget(new QLabel(tr("Color")+":"));
		toolbar.addWidget(comboLineColor);		
		toolbar.addWidget(comboFillColor);		
		
		toolbar.addSeparator();
		toolbar.addWidget(new QLabel(tr("Line")+":"));
		toolbar.addWidget(comboLineWidth);		

		toolbar.addSeparator();
		toolbar.addWidget(new QLabel(tr("Font")+":"));
		
		bBold = buildCheckableToolbarItem(new QIcon(QtLabstoryResource.imgFormatBold),tr("Bold"));
		bItalic = buildCheckableToolbarItem(new QIcon(QtLabstoryResource.imgFormatItalics),tr("Italics"));

		toolbar.addWidget(comboFontSize);		

		toolbar.addSeparator();
		
		// A plain action outside toolGroup: it inserts an image without changing the current tool.
		QAction bImage = toolbar.addAction(new QIcon(QtLabstoryResource.drawImage),null);
		
	

		// Bold and italic use toggled, so they react to both checking and unchecking; tool buttons
		// use pressed, firing on each press.
		bBold.toggled.connect(this,"actionBold()");
		bItalic.toggled.connect(this,"actionItalic()");
		bErase.pressed.connect(this,"actionErase()");
		bFreehandLine.pressed.connect(this,"actionFreehandLine()");
		bStraightLine.pressed.connect(this,"actionStraightLine()");
		bText.pressed.connect(this,"actionText()");
		bImage.triggered.connect(this,"actionImage()");
		bCircle.pressed.connect(this,"actionCircle()");
		bSelect.pressed.connect(this,"actionSelect()");
		bRect.pressed.connect(this,"actionRect()");
		// activated fires only on a user choice, not on programmatic index changes such as
		// setCurrentIndex(6).
		comboLineColor.activated.connect(this,"actionLineColor()");
		comboFillColor.activated.connect(this,"actionFillColor()");
		comboLineWidth.activated.connect(this,"actionLineThickness()");
		comboFontSize.activated.connect(this,"actionFontSize()");

		
	}

	
	public void actionFreehandLine()
	{
		//Select freehand line drawing tool
		view.setTool(GraphicsViewEditable.Tool.FREEHANDLINE);
	}

	public void actionStraightLine()
	{
		//Select straight line drawing tool
		view.setTool(GraphicsViewEditable.Tool.STRAIGHTLINE);
	}

	public void actionText()
	{
		//Select text drawing tool
		view.setTool(GraphicsViewEditable.Tool.TEXT);
	}

	public void actionErase()
	{
		//Select eraser tool
		view.setTool(GraphicsViewEditable.Tool.ERASER);
	}

	
	public void actionImage()
	{
					
		//Ask for imagefile name
		List<String> formats = QTutil.getSupportedImageFormats();
		String dir = "";
		// Returns an empty string when the dialog is cancelled, which the check below treats as
		// "do nothing".
		String fileName = QFileDialog.getOpenFileName(this, tr("Select file to upload"), dir, QTutil.buildFileDialogSupportedFormatsFilter(tr("Images"),formats));
		
		//Add the image to the graphics view, if a file name was given...
		if (!fileName.equals(""))
		{
						
			//Validate the image
			QImage im = new QImage(fileName);
			// A null QImage means the file could not be read or decoded as an image.
			if (!im.isNull())
			{

				//Add image
				view.insertImage(fileName, im.width(), im.height(),false);
				
			}else QMessageBox.critical(this, QtProgramInfo.programName, tr("Failed to load image"));

		}
		
	}

	
	public void actionSelect()
	{
		//Select selection tool
		view.setTool(GraphicsViewEditable.Tool.SELECT);
	}

	
	public void actionCircle()
	{
		//Select circle drawing tool
		view.setTool(GraphicsViewEditable.Tool.CIRCLE);
	}

	
	public void actionRect()
	{
		//Select rectangle drawing tool
		view.setTool(GraphicsViewEditable.Tool.RECTANGLE);
	}

	
	public void actionFontSize()
	{
		// Works because every item in comboFontSize is a numeric string added by fillCombo.
		int size = Integer.parseInt(comboFontSize.itemText(comboFontSize.currentIndex()));
		view.setEditingFontSize(size);
	}

	
	public void actionBold()
	{
		// 75 and 50 are Qt's bold and normal font weights.
		view.setEditingFontWeight(bBold.isChecked()?75:50);
	}

	
	public void actionItalic()
	{
		// Passes 1 for italic and 0 for upright.
		view.setEditingFontStyle(bItalic.isChecked()?1:0);
	}

	
	public void actionLineColor()
	{
		// The cast holds because fillColorCombo stores an ImColor as each item's data.
		ImColor colLine = (ImColor)comboLineColor.itemData(comboLineColor.currentIndex());
		view.setEditingLineColor(colLine);
	}

	public void actionFillColor()
	{
		ImColor colFill = (ImColor)comboFillColor.itemData(comboFillColor.currentIndex());
		view.setEditingFillColor(colFill);
	}
	
	
	public void actionLineThickness()
	{
		// Each item's data is an Integer from fillCombo, so the unboxing cast applies to every
		// entry.
		int t = (Integer)comboLineWidth.itemData(comboLineWidth.currentIndex());
		view.setLineThickness(t);
	}

	public void actionFitBoundary()
	{
		view.fitBoundingBox();
	}

	public void actionClose()
	{
		close();
	}

	public void actionZoomAll()
	{
		view.centerOnAllObjects();
	}
	
	@Override
	protected void closeEvent(QCloseEvent e) {
		
		// Asks only when the image opened empty and has gained objects, so reopening an existing
		// image never prompts.
		if (firstTime && !view.getDocumentObject().objects.isEmpty()) {
			
			QMessageBox.StandardButton ret = QMessageBox.question(this, QtProgramInfo.programName, tr("Would you like to automatically fit a bounding box?"), new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No, QMessageBox.StandardButton.Cancel));
			// Yes fits before closing, No closes without fitting, and Cancel keeps the window
			// open.
			if (ret==QMessageBox.StandardButton.Yes)
			{
				actionFitBoundary();
			} else if (ret==QMessageBox.StandardButton.Cancel) {
				//Abort close
				e.ignore();
				return;
			}
			
		}
		super.closeEvent(e);
		if (docSection!=null)
		{
			// Tells the owning section that its object changed and updates the section view's
			// geometry for the edited image.
			docSection.objectHasBeenEdited();
			docSection.view.updateGeometry();
		}
	}
	
	/**
	 * Opens the editor standalone with an empty image and no section, so firstTime is true and no
	 * section is notified on close.
	 */
	public static void main(String[] args) {

		QApplication.initialize(args);
		DocumentObjectImage ob = new DocumentObjectImage();
		LabstoryDocument doc = new LabstoryDocument(new DocumentInfo());
		new WindowGraphicsEditor(null,doc,ob);
		
		QTutil.execStaticQApplication();
		
	}
	
	
}
