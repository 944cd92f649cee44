package org.pelretra.labnote.qtclient.docsection.text;

import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;

import java.util.LinkedList;

/**
 * On the toolbar, this dropdown menu inserts special characters.
 * Both a "menu" and the respective multi-level "sub-menus" are used for this.
 * 
 * A callback is informed whenever one of the menu entries is chosen.
 */
public class InsertSpecialCharacterDropdown extends QPushButton {
	private InsertSpecialCharacterCallback cb;

	/**
	 * Holds the per-character slot objects; without these references they could be collected while
	 * the menu still calls them.
	 */
	private LinkedList<Object> objs = new LinkedList<Object>();

	public InsertSpecialCharacterDropdown(final InsertSpecialCharacterCallback cb) {
		this.cb = cb;
		// Button label only; the entries come from the attached menu.
		this.setText("αβ");
		QMenu menu = new QMenu();
		QMenu menuGreek = menu.addMenu(tr("Greek"));
		QMenu menuGreekLarge = menuGreek.addMenu(tr("Large"));
		QMenu menuGreekSmall = menuGreek.addMenu(tr("Small"));
		// Each character of the string becomes one menu entry, in string order.
		addSpecialChars(menuGreekLarge, "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩ");
		addSpecialChars(menuGreekSmall, "αβγδεζηθικλμνξοπρςστυφχψωϑϒϖ");

		QMenu menuMathSet = menu.addMenu(tr("Set"));
		QMenu menuMathLogic = menu.addMenu(tr("Logic"));
		QMenu menuMathRelations = menu.addMenu(tr("Relations"));
		QMenu menuMath = menu.addMenu(tr("Misc"));

		addSpecialChars(menuMathLogic, "∀∃∧∨");
		addSpecialChars(menuMathSet, "∅∈∉∋⊂⊃⊄⊆⊇∩∪");
		addSpecialChars(menuMathRelations, "−∗∼≅≈≠≡≤≥⊕⊗⊥⋅");
		addSpecialChars(menuMath, "∂∇∏∑√∝∞∠∫∴");

		this.setMenu(menu);
	}

	public void addSpecialChars(QMenu menu, String chars) {
		// Iterates UTF-16 units, so every character listed must fit in a single char.
		for (char ch : chars.toCharArray()) {
			addSpecialChar(menu, ch);
		}
	}

	public void addSpecialChar(QMenu menu, final char ch) {
		// the slot object is kept in objs so it stays referenced while the menu exists
		Object o = new Object() {
			public void actionInsert() {
				cb.insertSpecialCharacter("" + ch);
			}
		};
		objs.add(o);
		// The method name string must match actionInsert exactly.
		menu.addAction("" + ch, o, "actionInsert()");

	}
}
