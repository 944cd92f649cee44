/*
 * Builds the editing toolbar for one DocSectionText: a left-packed row of clipboard and format
 * buttons, a special-character dropdown, an element-insert dropdown and a four-entry text style
 * combo. Button clicks and combo choices are wired straight to the section's action slots by Qt
 * signal connections. The two dropdowns instead call back into this class, which inserts the
 * chosen elements at the section's cursor. The combo index is the text style number, readable and
 * settable through getCurrentTextSize and setCurrentTextSize. paintEvent draws the background
 * through the widget style so style sheets reach the toolbar.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOption;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdown;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdownCallback;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * 
 * Simple Toolbar for rich-text editing of DocSectionText.
 * The buttons of this toolbar trigger the actions of the DocSectionText through signals.
 * 
 *
 */
public class DocSectionTextToolbar extends QWidget implements InsertTypeDropdownCallback,
		InsertSpecialCharacterCallback {
	private QComboBox comboTextStyle = new QComboBox();
	/**
	 * Built with this toolbar as its callback, so the values a user picks arrive in
	 * insertDropdownType.
	 */
	private InsertTypeDropdown insElement = new InsertTypeDropdown(this);
	/**
	 * Each label is translated through tr once per toolbar and is used as a tooltip or as combo
	 * text.
	 */
	private final String strCut = tr("Cut");
	private final String strCopy = tr("Copy");
	private final String strPaste = tr("Paste");
	private final String strBold = tr("Format bold");
	private final String strItalic = tr("Format italic");
	private final String strSubscript = tr("Format subscript");
	private final String strSuperscript = tr("Format superscript");
	private final String strListUnordered = tr("Unordered list");
	private final String strListOrdered = tr("Ordered list");
	private final String strHeading = tr("Heading");
	private final String strPlainText = tr("Plain text");

	/**
	 * The section that receives every button action, style change and insertion; it is assigned
	 * once, in the constructor.
	 */
	private DocSectionText docsection;

	/**
	 * Ties the toolbar to a given DocSectionText.
	 * @param docsection
	 */
	public DocSectionTextToolbar(DocSectionText docsection) {
		this.docsection = docsection;
		// Gets this toolbar as its callback, so a chosen character arrives in
		// insertSpecialCharacter.
		InsertSpecialCharacterDropdown inschar = new InsertSpecialCharacterDropdown(this);
		QToolButton bCut = newButton(new QIcon(QtLabstoryResource.imgCut), strCut);
		QToolButton bCopy = newButton(new QIcon(QtLabstoryResource.imgCopy), strCopy);
		QToolButton bPaste = newButton(new QIcon(QtLabstoryResource.imgPaste), strPaste);
		QToolButton bFormatBold = newButton(new QIcon(QtLabstoryResource.imgFormatBold), strBold);
		QToolButton bFormatItalic = newButton(new QIcon(QtLabstoryResource.imgFormatItalics), strItalic);
		QToolButton bFormatSuperscript = newButton(new QIcon(QtLabstoryResource.imgFormatSuperscript),
				strSuperscript);
		QToolButton bFormatSubscript = newButton(new QIcon(QtLabstoryResource.imgFormatSubscript), strSubscript);
		QToolButton bFormatUL = newButton(new QIcon(QtLabstoryResource.imgFormatUL), strListUnordered);
		QToolButton bFormatOL = newButton(new QIcon(QtLabstoryResource.imgFormatOL), strListOrdered);

		// Widgets appear left to right in the order they are added. The 10-pixel spacing sets the
		// clipboard group apart from the format group, and the closing stretch keeps all controls
		// packed to the left.
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bCut);
		blayout.addWidget(bCopy);
		blayout.addWidget(bPaste);
		blayout.addSpacing(10);
		blayout.addWidget(bFormatBold);
		blayout.addWidget(bFormatItalic);
		blayout.addWidget(bFormatSuperscript);
		blayout.addWidget(bFormatSubscript);
		blayout.addWidget(bFormatUL);
		blayout.addWidget(bFormatOL);
		blayout.addWidget(inschar);
		blayout.addWidget(insElement);
		blayout.addWidget(comboTextStyle);
		blayout.addStretch();
		blayout.setSpacing(1);
		blayout.setContentsMargins(1, 1, 1, 1);
		setLayout(blayout);

		/*
		 * Connect signals with docsection
		 */
		bCut.clicked.connect(docsection, "actionCut()");
		// Each slot is named by a string that must match a no-argument method of DocSectionText,
		// so renaming one of those methods breaks the connection rather than the build.
		bCopy.clicked.connect(docsection, "actionCopy()");
		bPaste.clicked.connect(docsection, "actionPaste()");
		bFormatBold.clicked.connect(docsection, "actionFormatBold()");
		bFormatItalic.clicked.connect(docsection, "actionFormatItalic()");
		bFormatSubscript.clicked.connect(docsection, "actionFormatSubscript()");
		bFormatSuperscript.clicked.connect(docsection, "actionFormatSuperscript()");
		bFormatUL.clicked.connect(docsection, "actionFormatUL()");
		bFormatOL.clicked.connect(docsection, "actionFormatOL()");

		/*
		 * Don't use styles for now, use fixed 3 headings
		 */
		comboTextStyle.addItem(null, strPlainText, 0);
		// Items are added in the order 0 to 3 with matching data, so index and style number
		// coincide, e.g. "Heading 2" is index 2 and style 2. getCurrentTextSize depends on this,
		// so an item inserted ahead of these would shift every style.
		comboTextStyle.addItem(null, strHeading + " " + 1, 1);
		comboTextStyle.addItem(null, strHeading + " " + 2, 2);
		comboTextStyle.addItem(null, strHeading + " " + 3, 3);
		comboTextStyle.setCurrentIndex(0);
		comboTextStyle.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
		// activated fires only on a user's choice, not on setCurrentIndex, so setCurrentTextSize
		// never calls back into actionComboStyle.
		comboTextStyle.activated.connect(docsection, "actionComboStyle()");
		// Lets a style sheet address this widget by name; paintEvent makes such a background
		// actually appear.
		this.setObjectName("docsectiontoolbar");

	}

	@Override
	public void insertDropdownType(List<LimsAttributeValue> value) {
		// No insertion happens while the cursor sits in a field code or the section is read-only;
		// in that case the whole list is dropped.
		if (docsection.cursorInFieldcode() || docsection.isReadOnly())
			return;

		// Each value is encoded into an element followed by a space element. Two values therefore
		// yield element, " ", element, " ". Focus goes back to the text edit so typing continues
		// there.
		for (LimsAttributeValue attr : value) {
			TextElement e = TextAttrEncoder.elementFromType(attr);
			System.err.println("inserting " + e);
			docsection.insertElement(e);
			docsection.insertElement(new TextElementString(" "));// add space after type
			docsection.textedit.setFocus();
		}
	}

	@Override
	public void insertSpecialCharacter(String str) {
		// Same guards as insertDropdownType; the string is inserted as one plain text element.
		if (docsection.cursorInFieldcode() || docsection.isReadOnly())
			return;

		docsection.insertElement(new TextElementString(str));
		docsection.textedit.setFocus();
	}

	/**
	 * Builds an icon-only tool button whose tooltip carries the label.
	 */
	private QToolButton newButton(QIcon icon, String hint) {
		QToolButton bCut = new QToolButton();
		bCut.setIcon(icon);
		bCut.setToolTip(hint);
		return bCut;
	}

	/**
	 * Set the text style to one of these constants: 
	 * <ul><li>0: plain text
	 * <li> 1-3: headline
	 * </ul>
	 * @param i
	 */
	public void setCurrentTextSize(int i) {
		// Index and style number coincide, so 0 is plain text and 1 to 3 are headings. Setting the
		// index does not emit activated.
		comboTextStyle.setCurrentIndex(i);
	}

	/**
	 * Returns the current text size style. See setCurrentTextSize()
	 */
	public int getCurrentTextSize() {
		return comboTextStyle.currentIndex();
	}

	/**************************************
	 * 
	 * Paint the background through the style, so style sheets apply to the toolbar
	 * 
	 **************************************/
	@Override
	public void paintEvent(QPaintEvent ev) {
		// opt.init copies the widget's rect, palette and state into the option. Drawing PE_Widget
		// then paints the background, including any style sheet rules, which a plain QWidget
		// subclass would otherwise skip. The painter is ended explicitly before the event returns.
		QStyleOption opt = new QStyleOption();
		opt.init(this);
		QPainter p = new QPainter(this);
		style().drawPrimitive(QStyle.PrimitiveElement.PE_Widget, opt, p, this);
		p.end();
	}

}
