/*
 * Shows a modal form for defining one table column (ID, names, type, default value, null and key
 * options) and builds a new declaration from it when OK is pressed. The constructor fills the
 * widgets from a passed declaration and ID; if that declaration has no type, the constructor sets
 * it to text. The type combo and the types list share one order, so a combo index picks a type
 * directly. The embedded value editor writes into the shared defaultValue field, and is rebuilt
 * whenever the type changes. Callers call runDialog and, only if it returns true, read getDecl and
 * getShortName.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;

import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsIdGeneratorType;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogCreateLimsTableAttribute extends QDialog
	{
	/**
	 * Stays null unless actionOK accepts the input; runDialog uses that null as the "cancelled"
	 * signal.
	 */
	private LimsAttributeDeclaration retDeclaration;
	private String retShortName;
	private QLineEdit fShortName=new QLineEdit();
	private QLineEdit fLongName=new QLineEdit();
	private QLineEdit fDescription=new QLineEdit();
	private QComboBox cbType=new QComboBox();
	private QComboBox cbAutogen=new QComboBox();
	private QCheckBox cbAllowNull=new QCheckBox();
	private QCheckBox cbIsBarcode=new QCheckBox();
	private QPushButton bOk=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private QCheckBox checkboxDefaultValue = new QCheckBox(tr("Default value")+": ");
	/**
	 * Filled from the same TreeMap as the combo items, so list position N is the type shown at
	 * combo index N.
	 */
	private LinkedList<LimsAttributeType> types=new LinkedList<LimsAttributeType>();

	private QHBoxLayout layoutDefaultValue = new QHBoxLayout();
	private LimsValueWidget widgetValue;
	private LimsTableManager limsManager;
	/**
	 * Value being edited; kept while the checkbox is unchecked and only dropped from the result in
	 * actionOK.
	 */
	private LimsAttributeValue defaultValue;

	public DialogCreateLimsTableAttribute(
			LimsTableManager limsManager, 
			LimsAttributeID shortName,
			LimsAttributeDeclaration decl
			)
		{
		this.limsManager=limsManager;

		// The TreeMap orders the types by their translated label, so the combo lists them
		// alphabetically in the current language.
		TreeMap<String, LimsAttributeType> mapStringType=new TreeMap<String, LimsAttributeType>();
		mapStringType.put(tr("Integer"), LimsAttributeTypeInteger.getInstance());
		mapStringType.put(tr("Text"), LimsAttributeTypeText.getInstance());
		mapStringType.put(tr("Boolean"), LimsAttributeTypeBoolean.getInstance());
		mapStringType.put(tr("Decimal"), LimsAttributeTypeDecimal.getInstance());
		mapStringType.put(tr("Time"), LimsAttributeTypeTime.getInstance());
		mapStringType.put(tr("Duration"), LimsAttributeTypeDuration.getInstance());
		mapStringType.put(tr("Map coordinate"), LimsAttributeTypeMapcoord.getInstance());
		types.addAll(mapStringType.values());
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOk);
		bOk.setDefault(true);
		
		fShortName.setText(shortName.getShortName());
		fLongName.setText(decl.longName);
		fDescription.setText(decl.description);
		
		cbAllowNull.setChecked(decl.allowNull);
		cbIsBarcode.setChecked(decl.isBarcode);
		for(String n:mapStringType.keySet())
			cbType.addItem(n);
		
		//Declarations without a type are treated as text
		if(decl.type==null)
			decl.type=LimsAttributeTypeText.getInstance();
		
		// indexOf relies on equals against the seven instances above; a type not among them gives
		// -1.
		cbType.setCurrentIndex(types.indexOf(decl.type));
		defaultValue=decl.defaultValue;
		checkboxDefaultValue.setChecked(decl.defaultValue!=null);
		
		cbAutogen.addItem("None");
		cbAutogen.addItem("GUID");
		// Any generator other than GUID is shown as "None".
		cbAutogen.setCurrentIndex(decl.idGenerator==LimsIdGeneratorType.GUID ? 1 : 0);
		
		
		buildDefaultValueWidget();
		
	
		QFormLayout form1 = new QFormLayout();
		form1.addRow (tr("ID")+": ",fShortName); 
		form1.addRow (tr("Human-readable name")+": ",fLongName); 
		form1.addRow (tr("Description")+": ",fDescription); 
		form1.addRow (tr("Type")+": ",cbType); 
		form1.addRow (checkboxDefaultValue,layoutDefaultValue);
		form1.addRow (tr("Allow null value")+": ",cbAllowNull); 
		form1.addRow (tr("Key generator")+": ",cbAutogen); 
		form1.addRow (tr("Is barcoded")+": ",cbIsBarcode); 
		form1.addRow (blayout);

		
		setLayout(form1);

		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		// Switching type discards the old default, because its type no longer matches: e.g. an
		// Integer default becomes a fresh Text value, and switching back yields a fresh Integer,
		// not the old one.
		cbType.currentIndexChanged.connect(this,"buildDefaultValueWidget()");
		fShortName.setValidator(QTutil.getLabstoryIdvalidator(this));
		
		setMinimumWidth(300);
		setModal(true);
		this.setWindowTitle(QtProgramInfo.programName+" - "+tr("New column"));
		QtLabstoryResource.setWindowIcon(this);
		}
	
	private void buildDefaultValueWidget()
		{
		if(widgetValue!=null)
			{
			// The old editor is hidden as well as removed, since removeWidget alone leaves it
			// parented and visible.
			widgetValue.setVisible(false);
			layoutDefaultValue.removeWidget(widgetValue);
			}

		if(defaultValue==null || defaultValue.getType()!=getSelectedType())
			defaultValue=getSelectedType().createValue();
		
		widgetValue=new LimsValueWidget(
				limsManager, 
				defaultValue,
				"",  //Does not need a label
				false,
				null,
				null)
			{
			// Routes every edit into the dialog's defaultValue, so actionOK reads the latest value
			// without querying the widget.
			public void setValue(LimsAttributeValue value) 
				{
				DialogCreateLimsTableAttribute.this.defaultValue=value;
				}
			public void enterEvent() {}
			public void editEvent() {}
			};
			
			layoutDefaultValue.addWidget(widgetValue);
		}
	
	private LimsAttributeType getSelectedType()
		{
		return types.get(cbType.currentIndex());
		}

	
	
	public void actionOK()
		{
		// Only the ID and human-readable name are required; the description may be empty.
		if(fShortName.text().equals("") || fLongName.text().equals(""))
			QMessageBox.critical(this, tr("Error"), tr("Names cannot be empty"));
		else
			{
			retDeclaration = new LimsAttributeDeclaration();
			retShortName=fShortName.text();
			retDeclaration.longName=fLongName.text();
			retDeclaration.description=fDescription.text();
			retDeclaration.allowNull=cbAllowNull.isChecked();
			retDeclaration.type=types.get(cbType.currentIndex());
			// Index 0 maps to NONE and 1 to GUID, matching the order of the addItem calls in the
			// constructor.
			retDeclaration.idGenerator=cbAutogen.currentIndex()==0 ? LimsIdGeneratorType.NONE : LimsIdGeneratorType.GUID;
			retDeclaration.isBarcode=cbIsBarcode.isChecked();
			
			// With the box unchecked the result has no default, even though a value was edited.
			if(checkboxDefaultValue.isChecked())
				retDeclaration.defaultValue=defaultValue;
			else
				retDeclaration.defaultValue=null;
			

			close();
			}
		}

	public void actionCancel()
		{
		close();
		}
	
	/**
	 * exec blocks until close; cancelling or closing the window leaves retDeclaration null, so the
	 * result is false.
	 */
	public boolean runDialog()
		{
		this.exec();
		return retDeclaration!=null;
		}

	public LimsAttributeDeclaration getDecl()
		{
		return retDeclaration;
		}

	/**
	 * Wraps the ID text captured in actionOK; meaningful only after runDialog returned true.
	 */
	public LimsAttributeID getShortName()
		{
		return new LimsAttributeID(retShortName);
		}
	}
