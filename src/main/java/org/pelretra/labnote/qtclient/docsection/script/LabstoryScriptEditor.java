/*
 * Opens a standalone window for running a script, with the source in the upper text box and output
 * collected in the lower, disabled box. Each evalInput builds a fresh REnvironment and RExecutor
 * and registers the labstory library with a feedback object. That object records every
 * DocumentObject the script adds. The input is then parsed and executed, and a graphics editor
 * window opens for each recorded image. main starts a Qt application showing only this window.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.graphics.WindowGraphicsEditor;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnotePostload.rprim.RegisterLabstoryLib;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class LabstoryScriptEditor extends QMainWindow {
	/**
	 * Used only to seed the input box with its script text in the constructor.
	 */
	private DocumentObjectScript ob = new DocumentObjectScript();

	// TODO 1 MAX; toolbar; position of input; Project.R; set implementable
	// functions; add image; add math image

	// Toolbar
	private final QToolBar toolbar = addToolBar("toolbar");

	// Text edits
	private QTextEdit editOut = new QTextEdit();
	/**
	 * Evaluation fires on key release, after the base class has already inserted the line break,
	 * so every Enter reruns the whole script.
	 */
	private QTextEdit tfInput = new QTextEdit() {
		@Override
		protected void keyReleaseEvent(QKeyEvent e) {
			super.keyReleaseEvent(e);
			if (e.key() == Qt.Key.Key_Enter.value()
					|| e.key() == Qt.Key.Key_Return.value()) {
				evalInput();
			}
		}
	};

	public LabstoryScriptEditor() {
		tfInput.setText(ob.script);
		editOut.setEnabled(false);

		QVBoxLayout tlayout = new QVBoxLayout();
		editOut.setFont(new QFont("courier", 12));
		tfInput.setFont(new QFont("courier", 12));

		QPushButton bExec = buildToolItem(new QIcon(
				QtLabstoryResource.mediaPlay), tr("Evaluate script"));
		bExec.clicked.connect(this, "evalInput()");
		// The shortcut lets F5 trigger evaluation from anywhere in the window, not just the input
		// box.
		bExec.setShortcut(new QKeySequence(Qt.Key.Key_F5.value()));

		tlayout.addWidget(tfInput);
		tlayout.addWidget(editOut);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Edit script"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumSize(600, 400);

		QWidget w = new QWidget();
		w.setLayout(tlayout);
		setCentralWidget(w);

		// The constructor shows the window itself, so creating the object is enough to display it.
		setVisible(true);
		tfInput.setFocus();
	}

	public void evalInput() {
		// A new environment on every run means variables from an earlier run are not visible to
		// the next one.
		REnvironment env = new REnvironment();
		RExecutor exec = new RExecutor(env);
		final HashSet<DocumentObject> dirty = new HashSet<DocumentObject>();
		LabstoryRFeedback feedback = new LabstoryRFeedback() {
			public void added(DocumentObject ob) {
				dirty.add(ob);
			}

			public LabstoryDocument getDocument() {
				// Each call returns a new, empty document, so nothing the script reads or writes
				// through it reaches any open document.
				return new LabstoryDocument(new DocumentInfo());
			}
		};
		RegisterLabstoryLib.reg(exec, env, feedback);
		editOut.setText("");

		// Each byte the interpreter prints is turned into one char and appended at once, so output
		// appears as it is produced.
		exec.os = new PrintStream(new OutputStream() {
			public void write(int c) throws IOException {
				addText((char) c);
			}
		});

		try {
			// Parse
			RParser p = new RParser();
			AstCommand cs = p.parse(tfInput.toPlainText());
			System.out.println("AST " + cs);

			// Execute
			exec.exec(env, cs);

		} catch (ParseException ee) {
			addText("Parse error: " + ee.getMessage());
			System.out.println(ee);
			ee.printStackTrace();
		} catch (RExecException e1) {
			addText("Execution error: " + e1.getMessage());
			e1.printStackTrace();
		} catch (Throwable e1) {
			addText("Execution error: " + e1.getMessage());
			e1.printStackTrace();
		}

		// The set holds each object once, so an image added twice opens one editor; iteration
		// order is unspecified.
		for (DocumentObject d : dirty) {
			if (d instanceof DocumentObjectImage) {
				// Very ugly hack to position the image . The alternative would
				// be to store
				// a boudingBox, where X and Y are unused, in addition to "w" and
				// "h".
				DocumentObjectImage img = (DocumentObjectImage) d;
				img.boundingBox = new ImRect(0, 0, 4, 4);
				new WindowGraphicsEditor(null, new LabstoryDocument(
						new DocumentInfo()), img);
			}
		}
	}

	public void addText(char c) {
		addText("" + c);
	}

	public void addText(String c) {
		// Appends by reading back the whole output and setting it again, so each call costs time
		// proportional to the output so far.
		String s = editOut.toPlainText();
		s += c;
		editOut.setText(s);
	}

	private QPushButton buildToolItem(QIcon ico, String tooltip) {
		QPushButton b = new QPushButton(ico, null);
		toolbar.addWidget(b);
		// Minimum horizontally keeps the button at icon width, and Expanding vertically lets it
		// fill the toolbar's height.
		b.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
		return b;
	}

	public static void main(String[] args) {
		// The application must be initialised before any widget is created.
		QApplication.initialize(args);
		new LabstoryScriptEditor();
		QTutil.execStaticQApplication();
	}
}
