/*
 * Provides the editing widget inside a script section: an input box above a disabled output box.
 * Both boxes have vertical scrollbars off and maximum heights tied to their text, so the section
 * grows with its content instead of scrolling. Running the script hands the input text to a
 * LabstoryR interpreter whose output stream appends to the output box. Each image the script adds
 * is sized with GraphicsViewBuilder and appended to the document through the owning section. Focus
 * in either box shows the section toolbar.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QFocusEvent;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextDocument;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.script.LabstoryRinterface;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.graphics.GraphicsViewBuilder;
import org.pelretra.labnotePostload.LabstoryR;

public class ScriptEditorView extends QWidget {
	/**
	 * Replaced by setDocumentObject; getScript returns this same instance, and its script text is
	 * updated only by saveToObject.
	 */
	private DocumentObjectScript ob = new DocumentObjectScript();

	// Text edits
	private QTextEdit tfOutput = new QTextEdit() {
		@Override
		@QtBlockedSlot
		protected void focusInEvent(QFocusEvent e) {
			showToolbar();
			super.focusInEvent(e);
		}

		// Height is the text's document height plus the frame thickness, that is frame height
		// minus contents height, with a floor of 10; width comes from the base class. Example: a
		// 42-pixel document with a 46-pixel frame around a 42-pixel contents rect gives 42 + 4 =
		// 46.
		@Override
		public QSize minimumSizeHint() {
			// TODO Texto seguido de un renglon fuera de la hoja!
			final int sbxwidth = 10;
			QTextDocument doc = document();
			QSize s = doc.size().toSize();
			QRect fr = frameRect();
			QRect cr = contentsRect();
			int framesize = fr.height() - cr.height();
			return new QSize(super.minimumSizeHint().width(), Math.max(
					sbxwidth, s.height() + framesize));
		}

		// Connected by name to textChanged in the constructor; capping the maximum at the hint,
		// with the Minimum vertical policy, keeps the box exactly as tall as its text.
		public void textEditChanged() {
			updateGeometry();
			setMaximumHeight(minimumSizeHint().height());
		}
	};
	private QTextEdit tfInput = new QTextEdit() {
		@Override
		@QtBlockedSlot
		protected void focusInEvent(QFocusEvent e) {
			showToolbar();
			super.focusInEvent(e);
		}

		@Override
		protected void keyReleaseEvent(QKeyEvent e) {
			super.keyReleaseEvent(e);
			// F5 runs the whole input on key release; the toolbar's run button reaches the same
			// method.
			if (e.key() == Qt.Key.Key_F5.value()) {
				evaluateScript();
			}
		}

		@Override
		public QSize minimumSizeHint() {
			// TODO Texto seguido de un renglon fuera de la hoja!
			final int sbxwidth = 70;
			QTextDocument doc = document();
			QSize s = doc.size().toSize();
			QRect fr = frameRect();
			QRect cr = contentsRect();
			int framesize = fr.height() - cr.height();
			return new QSize(super.minimumSizeHint().width(), Math.max(
					sbxwidth, s.height() + framesize));
		}

		public void textEditChanged() {
			updateGeometry();
			setMaximumHeight(minimumSizeHint().height() + 20);
			// Scroll the enclosing scroll area until the cursor is visible
			QRect cursor = cursorRect();
			QPoint pos = pos();
			// Walks up the parents, mapping pos into each ancestor's coordinates, until an
			// ancestor's grandparent is a QScrollArea. A QScrollArea holds its content inside a
			// viewport, so that ancestor is the scrolled content and pos is already in its
			// coordinates.
			for (QWidget pw = parentWidget(); pw != null; pw = pw
					.parentWidget()) {
				if (pw.parentWidget() != null) {
					QWidget area1 = pw.parentWidget().parentWidget();
					if (area1 instanceof QScrollArea) {
						// Ensure that this position is visible
						QScrollArea area = (QScrollArea) area1;
						// Position of the cursor within the script, center of
						// the cursor pos:
						QPoint p2 = pos.add(cursor.center());
						// The margins, cursor width plus 10 horizontally and twice the cursor
						// height vertically, keep some space around the cursor after scrolling.
						area.ensureVisible(p2.x(), p2.y(),
								cursor.width() + 10, cursor.height() * 2);
						// Only the nearest enclosing scroll area is moved; with none, the loop
						// ends at the top-level widget without scrolling.
						return;
					}
				}
				pos = pw.mapToParent(pos);
			}
		}
	};

	private DocSectionScript section;

	public ScriptEditorView(DocSectionScript section) {
		super();
		this.section = section;
		// Disabled so the user cannot edit output; addText still sets its text from code.
		tfOutput.setEnabled(false);

		tfOutput.setFont(new QFont("courier", 12));
		tfInput.setFont(new QFont("courier", 12));

		tfOutput.textChanged.connect(tfOutput, "textEditChanged()");
		tfInput.textChanged.connect(tfInput, "textEditChanged()");
		// Running on cursor moves as well lets scrolling follow the cursor even when no text
		// changes.
		tfInput.cursorPositionChanged.connect(tfInput, "textEditChanged()");

		tfOutput.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		tfInput.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);

		// Sets the initial caps, since textEditChanged only runs after the first change.
		tfOutput.setMaximumHeight(tfOutput.minimumSizeHint().height());
		tfInput.setMaximumHeight(tfInput.minimumSizeHint().height());

		this.setSizePolicy(QSizePolicy.Policy.Expanding,
				QSizePolicy.Policy.Minimum);
		tfInput.setSizePolicy(QSizePolicy.Policy.Expanding,
				QSizePolicy.Policy.Minimum);
		tfOutput.setSizePolicy(QSizePolicy.Policy.Expanding,
				QSizePolicy.Policy.Minimum);

		QVBoxLayout tlayout = new QVBoxLayout();
		tlayout.setSpacing(1);
		tlayout.setContentsMargins(1, 1, 1, 1);

		tlayout.addWidget(tfInput);
		tlayout.addWidget(tfOutput);

		// Loads a fresh object's text into the input before the layout is installed.
		setDocumentObject(new DocumentObjectScript());
		setLayout(tlayout);
	}

	public void setDocumentObject(DocumentObjectScript script) {
		ob = script;
		tfInput.setText(ob.script);
	}

	public void focusInput() {
		tfInput.setFocus();
	}

	public void evaluateScript() {
		final HashSet<DocumentObject> dirty = new HashSet<DocumentObject>();
		LabstoryRFeedback feedback = new LabstoryRFeedback() {
			public void added(DocumentObject ob) {
				dirty.add(ob);
			}

			public LabstoryDocument getDocument() {
				// Unlike the standalone editor, the script works against the section's real
				// document.
				return section.getDocument();
			}
		};

		LabstoryRinterface lr = new LabstoryR();
		lr.init(feedback);
		// Each byte becomes one char and is appended to the output box as it is printed.
		lr.setOS(new PrintStream(new OutputStream() {
			public void write(int c) throws IOException {
				addText((char) c);
			}
		}));
		// Clears the previous run's output before executing.
		tfOutput.setText("");

		lr.exec(tfInput.toPlainText());

		for (DocumentObject d : dirty) {
			if (d instanceof DocumentObjectImage) {
				// Size the new image to its contents and add it as a section
				DocumentObjectImage img = (DocumentObjectImage) d;

				GraphicsViewBuilder b = new GraphicsViewBuilder();
				b.setObject(section.getDocument(), img);
				// The bounding box is computed from the image contents before the section is
				// added, so the new section opens at the drawn size.
				img.boundingBox = b.calcBoundingBox();

				section.addSection(img);
			}
		}
	}

	private void addText(char c) {
		addText("" + c);
	}

	private void addText(String c) {
		String s = tfOutput.toPlainText();
		s += c;
		tfOutput.setText(s);
	}

	public void actionCopy() {
		tfInput.copy();
	}

	public void actionCut() {
		tfInput.cut();
	}

	public void actionPaste() {
		tfInput.paste();
	}

	// Used to display the toolbar of the section when one
	// of the edit fields receives a focusInEvent
	public void showToolbar() {
		// Skipped when the view has no owning section.
		if (section != null)
			section.showToolbar();
	}

	// Getting value. Used to set the value to the section.
	public DocumentObject getScript() {
		return ob;
	}

	// Set the script read only when signed
	public void setSigned(boolean b) {
		// Signing only makes the input read-only; loading and evaluation are unchanged.
		tfInput.setReadOnly(b);
	}

	/** Assign the contents of the dialog to the script object */
	public void saveToObject() {
		// Copies the current input text into ob, which getScript then hands to the section.
		ob.script = tfInput.document().toPlainText();
	}
}
