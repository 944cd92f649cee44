/*
 * Dialog that edits a LimsLabelDesign in place, with a live preview of one label built from a
 * random placeholder record. Widget values reach the design only through copyToDesign, which
 * genPreview, actionPrint and actionOK all call first. The passed design is therefore already
 * changed by previews, even if the dialog is later cancelled. Each text line gets an AttrRow, and
 * redoLayout rebuilds every row when the line list changes, keeping row i bound to design.lines
 * index i. runDialog returns the design only after OK with a non-empty name.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsLabelDatasource;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog: Edit a label design.
 * 
 * This should show what the label looks like
 */
public class QLimsLabelDesigner extends QDialog
	{
	/**
	 * Becomes true only in actionOK after a non-empty name; runDialog reads it to choose between
	 * the design and null.
	 */
	private boolean retOk=false;
	/**
	 * Kept parallel to design.lines, because copyToDesign reads row i's text into line i; both
	 * must have equal length whenever it runs.
	 */
	private LinkedList<AttrRow> listAttrRows=new LinkedList<AttrRow>();
	private QVBoxLayout layoutRows=new QVBoxLayout();

	private QLabel labelPreview=new QLabel();
	
	private QPushButton bAddLine=new QPushButton(tr("Add line"));
	private QPushButton bPrintSample=new QPushButton(new QIcon(QtLabstoryResource.print),tr("Print sample"));
	private QPushButton bHelp=new QPushButton("Help");
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private QLineEdit tfName=new QLineEdit();

	private QSpinBox spWidth=new QSpinBox();
	private QSpinBox spHeight=new QSpinBox();
	private QSpinBox spCopies=new QSpinBox();
	private QComboBox cbDirection=new QComboBox();
	private QSpinBox spMarginH=new QSpinBox();
	private QSpinBox spMarginV=new QSpinBox();
	private QSpinBox spBarcodeSize=new QSpinBox();
	private QSpinBox spFontSize=new QSpinBox();
	
	
	private final QIcon iconUp=new QIcon(QtLabstoryResource.moveUp);
	private final QIcon iconDown=new QIcon(QtLabstoryResource.moveDown);
	private final QIcon iconRemove=new QIcon(QtLabstoryResource.remove);
	
	/**
	 * Placeholder record with random table and record references, used for the preview and the
	 * sample print.
	 */
	private LimsTableRecord fakeRec=new LimsTableRecord();
	
	/**
	 * Lines in label
	 */
	private LimsLabelDesign design;
	LimsTableManager limsMgr;
	LimsTableReference tableRef;
	
	/**
	 * One editable text line of the label
	 */
	public class AttrRow extends QWidget
		{
		private QPushButton bUp=new QPushButton(iconUp,"");
		private QPushButton bDown=new QPushButton(iconDown,"");
		private QPushButton bDelete=new QPushButton(iconRemove,"");
		private QLineEdit tfline=new QLineEdit();
		/**
		 * Fixed at creation; it stays valid because every move or delete rebuilds all rows through
		 * redoLayout.
		 */
		private int index;
		
		/**
		 * 
		 * @param index Index in list
		 */
		public AttrRow(int index)
			{
			this.index=index;
			
			tfline.setText(design.lines.get(index));
			
			bUp.clicked.connect(this,"actionUp()");
			bDown.clicked.connect(this,"actionDown()");
			bDelete.clicked.connect(this,"actionDelete()");
			// Each edit regenerates the preview, which also copies the typed text into
			// design.lines before any move or delete acts on the list.
			tfline.textEdited.connect(QLimsLabelDesigner.this,"genPreview()");
						
			QHBoxLayout layout=new QHBoxLayout();
			layout.addWidget(tfline);
			layout.addWidget(bUp);
			layout.addWidget(bDown);
			layout.addWidget(bDelete);
			
			layout.setMargin(0);
			layout.setSpacing(2);
			
			this.setLayout(layout);
			}
		
		public void actionUp()
			{
			design.moveUp(index);
			// Rows must be rebuilt before the preview, so that copyToDesign reads rows made from
			// the updated list; the old rows still hold texts in their former positions.
			redoLayout();
			genPreview();
			}

		
		public void actionDown()
			{
			design.moveDown(index);
			redoLayout();
			genPreview();
			}

		public void actionDelete()
			{
			// After removal the old rows outnumber the lines, so they must be rebuilt before
			// genPreview indexes them.
			design.lines.remove(index);
			redoLayout();
			genPreview();
			}
		
		}
	
	/**
	 * Constructor - create dialog
	 */
	public QLimsLabelDesigner(LimsTableManager limsMgr, LimsTableReference tableRef, LimsLabelDesign design)
		{
		this.limsMgr=limsMgr;
		this.design=design;
		this.tableRef=tableRef;
		
		// Random references give the placeholder record something to encode in the preview QR
		// code.
		fakeRec.instanceForTable=LimsTableReference.randomInstance();
		fakeRec.setRecordRef(LimsRecordReference.randomInstance());
		
		bAddLine.clicked.connect(this,"actionAddLine()");
		bPrintSample.clicked.connect(this,"actionPrint()");
		
		// Minimums of 1 keep the preview image non-empty and parallelCopies above zero, so the num
		// % parallelCopies slot calculation when printing never divides by zero.
		spWidth.setMinimum(1);
		spHeight.setMinimum(1);
		spMarginH.setMinimum(0);
		spMarginV.setMinimum(0);
		spCopies.setMinimum(1);

		spWidth.setMaximum(10000);
		spHeight.setMaximum(10000);
		spMarginH.setMaximum(10000);
		spMarginV.setMaximum(10000);
		spCopies.setMaximum(99);
		
		spBarcodeSize.setMinimum(1);
		spBarcodeSize.setMaximum(1000);
		spFontSize.setMinimum(1);
		spFontSize.setMaximum(100);
		
		spWidth.setSizePolicy(    QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spHeight.setSizePolicy(   QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spMarginH.setSizePolicy(  QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spMarginV.setSizePolicy(  QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spCopies.setSizePolicy(   QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		cbDirection.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spFontSize.setSizePolicy( QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);
		spBarcodeSize.setSizePolicy( QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Preferred);

		QFormLayout fla=new QFormLayout();
		fla.addRow(tr("Name of design")+": ", tfName);
		fla.addRow(tr("Width (mm)")+": ", spWidth);
		fla.addRow(tr("Height (mm)")+": ", spHeight);
		fla.addRow(tr("Horizontal margin (mm)")+": ", spMarginH);
		fla.addRow(tr("Vertical margin (mm)")+": ", spMarginV);
		fla.addRow(tr("Direction")+": ", cbDirection);
		fla.addRow(tr("Parallel copies")+": ", spCopies);
		fla.addRow(tr("Barcode size")+": ", spBarcodeSize);
		fla.addRow(tr("Font size")+": ", spFontSize);
		
		fla.setMargin(0);
		fla.setSpacing(0);

		cbDirection.addItem(tr("Horizontal"));
		cbDirection.addItem(tr("Vertical"));
		
		QHBoxLayout hlay=new QHBoxLayout();
		hlay.addWidget(labelPreview);
		hlay.addLayout(fla);

		hlay.setMargin(0);
		hlay.setSpacing(5);

		QHBoxLayout hbo=new QHBoxLayout();
		hbo.addWidget(bHelp);
		hbo.addWidget(bPrintSample);
		hbo.addWidget(bAddLine);
		hbo.addStretch();
		hbo.addWidget(bOK);
		hbo.addWidget(bCancel);
		hbo.setMargin(0);
		hbo.setSpacing(2);
		
		layoutRows.setMargin(0);
		layoutRows.setSpacing(0);
		
		QVBoxLayout totl=new QVBoxLayout();
		totl.addLayout(hlay);
		totl.addWidget(QTutil.withinTitledFrame(tr("Text lines"), layoutRows));
		totl.addStretch();
		totl.addLayout(hbo);
		totl.setMargin(2);
		totl.setSpacing(2);
		setLayout(totl);
		
		// Order matters: widgets are filled, rows built and a first preview drawn before the
		// valueChanged signals are connected. Otherwise the first setValue would run copyToDesign
		// while other spin boxes still hold defaults, overwriting the design, and would index an
		// empty row list.
		copyFromDesign();
		redoLayout();
		genPreview();
		
		//To react to "enter"
		bOK.setDefault(true);
		bHelp.clicked.connect(this,"actionHelp()");
		bOK.clicked.connect(this,"actionOK()");
		bCancel.clicked.connect(this,"close()");
		// Copies and direction are not connected, since the preview paints a single unrotated
		// label that uses neither.
		spWidth.valueChanged.connect(this,"genPreview()");
		spHeight.valueChanged.connect(this,"genPreview()");
		spMarginH.valueChanged.connect(this,"genPreview()");
		spMarginV.valueChanged.connect(this,"genPreview()");
		spFontSize.valueChanged.connect(this,"genPreview()");
		spBarcodeSize.valueChanged.connect(this,"genPreview()");

		
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Edit label design"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);
		setMinimumHeight(350);
		show();
		}

	
	private void redoLayout()
		{
		// Old rows are hidden and removed at once, but disposed later, because this can run from
		// inside a row's own button handler.
		for(AttrRow l:listAttrRows)
			{
			l.setVisible(false);
			layoutRows.removeWidget(l);
			l.disposeLater();
			}
		listAttrRows.clear();
		
		for(int i=0;i<design.lines.size();i++)
			{
			AttrRow row=new AttrRow(i);
			listAttrRows.add(row);
			layoutRows.addWidget(row);
			}
		}
	
	
	public void actionAddLine()
		{
		// Adds an empty line at the end; rebuilding gives it an editable row.
		design.lines.add("");
		redoLayout();
		}
	
	
	
	private void copyFromDesign()
		{
		tfName.setText(design.name);
		spHeight.setValue(design.height);
		spWidth.setValue(design.width);
		spMarginH.setValue(design.horizontalMargin);
		spMarginV.setValue(design.verticalMargin);
		spCopies.setValue(design.parallelCopies);
		// Combo index 0 is Horizontal and 1 is Vertical, matching the order the items were added.
		cbDirection.setCurrentIndex(design.isHorizontal? 0 : 1);
		spFontSize.setValue(design.fontSize);
		spBarcodeSize.setValue(design.barcodeSize);
		}
	
	private void copyToDesign()
		{
		for(int i=0;i<design.lines.size();i++)
			{
			AttrRow row=listAttrRows.get(i);
			design.lines.set(i, row.tfline.text());
			}
		
		design.name=tfName.text();
		// Spin box values are parsed from their displayed text, which here has no prefix or
		// suffix, so it is the plain number.
		design.height=Integer.parseInt(spHeight.text());
		design.width=Integer.parseInt(spWidth.text());
		design.horizontalMargin=Integer.parseInt(spMarginH.text());
		design.verticalMargin=Integer.parseInt(spMarginV.text());
		design.parallelCopies=spCopies.value();
		design.isHorizontal=cbDirection.currentIndex()==0;
		design.fontSize=spFontSize.value();
		design.barcodeSize=spBarcodeSize.value();
		}
	
	public void genPreview()
		{
		copyToDesign();
		// A fresh datasource on each call, so its single nextRecord lands on fakeRec again.
		QPixmap pm=PrintGenericLabelQt.generate(design, new LimsLabelDatasource(fakeRec));
		labelPreview.setPixmap(pm);
		}
	
	public void actionPrint()
		{
		copyToDesign();
		LinkedList<LimsTableRecord> records=new LinkedList<LimsTableRecord>();
		// One placeholder per parallel slot, so the sample fills exactly one page, e.g. 3 copies
		// give 3 records on a single page.
		for(int i=0;i<design.parallelCopies;i++)
			records.add(fakeRec);
		
		PrintGenericLabelQt.tryPrint(design, new LimsLabelDatasource(records));
		}
	
	public void actionOK()
		{
		copyToDesign();
		// An empty name shows an error and keeps the dialog open with retOk still false.
		if(design.name.equals(""))
			QTutil.printError(this, tr("Please give the design a name"));
		else
			{
			retOk=true;
			close();
			}
		}
	
	/**
	 * Run a dialog to customize the label look. Returns the design if OK was pressed, otherwise null
	 * 
	 * @param des
	 *          The label to modify; it is edited in place.
	 */
	public static LimsLabelDesign runDialog(LimsTableManager limsMgr, LimsTableReference tableRef, LimsLabelDesign des)
		{
		// The constructor already shows the dialog; exec then blocks until it closes.
		QLimsLabelDesigner dia=new QLimsLabelDesigner(limsMgr, tableRef, des);
		dia.exec();
		
		// Returns the same object that was passed in.
		return dia.retOk? dia.design : null;
		}
	
	public void actionHelp()
		{
		QtProgramInfo.openHelpURL("sample-labeling");
		}
	
	
	public static void main(String[] args)
		{
		QApplication.initialize(args);
		LimsLabelDesign design=new LimsLabelDesign();
		design.width=47;
		design.height=12;
		// Demo with four sample lines and no table manager.
		design.lines.add("this is the name of the strain");
		design.lines.add("this is the genotype");
		design.lines.add("a date here");
		design.lines.add("anna svensson");
		runDialog(null,LimsTableReference.randomInstance(),design);
		QApplication.execStatic();
		}
	
	}
