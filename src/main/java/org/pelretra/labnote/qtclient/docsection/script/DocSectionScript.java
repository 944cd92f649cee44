/*
 * Wraps a ScriptEditorView as a document section. The section owns the editor and its toolbar and
 * lays the editor out with no spacing or margins. It forwards loading, saving, signing and the
 * toolbar actions straight to the editor. The editor calls back through addSection and
 * getDocument, which reach the DocumentWindow stored by init. So init must run before the toolbar
 * is shown or a script is run.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

/** An editor section within the document that shows a R script, with a button to execute it. */
public class DocSectionScript extends DocSection {
	/**
	 * Set only by init; showToolbar, addSection and getDocument all dereference it.
	 */
	public DocumentWindow w;
	/**
	 * Created during field initialisation, before the constructor body runs, and handed this
	 * section so focus events and script results can call back into it.
	 */
	private ScriptEditorView editor = new ScriptEditorView(this);
	private DocSectionScriptToolbar toolbar = new DocSectionScriptToolbar(this);

	public DocSectionScript() {
		setSectionTitle(tr("Script / Computation"));
	}

	public void showToolbar() {
		w.setToolbarWidget(this, toolbar);
	}

	public void init(DocumentWindow w) {
		this.w = w;
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(editor);
		layout.setSpacing(0);
		layout.setContentsMargins(0, 0, 0, 0);
		setLayoutSection(layout);
	}

	public void setObject(DocumentObject dob) {
		// The cast accepts only a DocumentObjectScript; any other object type throws
		// ClassCastException here.
		editor.setDocumentObject((DocumentObjectScript) dob);
	}

	public DocumentObject getDocumentObject() {
		// Returns the editor's current object, whose script text changes only when saveToObject
		// has been called.
		return editor.getScript();
	}

	public void saveToObject() {
		editor.saveToObject();
	}

	@Override
	protected void setSignedInternal(boolean b) {
		editor.setSigned(b);
	}

	@Override
	public void ensureVisible() {
		// Recompute the editor's size
		editor.updateGeometry();
	}

	// Toolbar actions
	public void evalInput() {
		editor.evaluateScript();
	}

	public void actionCopy() {
		editor.actionCopy();
	}

	public void actionCut() {
		editor.actionCut();
	}

	public void actionPaste() {
		editor.actionPaste();
	}

	//
	// Used by delegate. TODO: maybe delegate uses directly methods from
	// DocumentWindow?
	//
	public void addSection(DocumentObject ob) {
		// Called by the editor after a script creates an image, so the image lands as the last
		// section of the window.
		w.addSectionLast(ob);
	}

	public LabstoryDocument getDocument() {
		return w.getDocument();
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-script");
	}
}
