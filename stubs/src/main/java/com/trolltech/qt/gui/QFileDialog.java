// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QFileDialog): asks QtStandIn for the file; "" (cancel) by default. An exec()'d dialog takes the files the answerer selects.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QFileDialog extends QDialog {
	public enum AcceptMode { AcceptOpen, AcceptSave }
	public enum FileMode { AnyFile, ExistingFile, Directory, ExistingFiles }

	public static class Filter {
		public final String filter;
		public Filter(String f) { filter = f; }
		@Override public String toString() { return filter; }
	}

	private final List<String> selected = new ArrayList<String>();

	public static String getOpenFileName(QWidget p, String caption, String dir, Filter filter) {
		Object a = QtStandIn.ask("getOpenFileName", p, caption, dir, String.valueOf(filter));
		return a instanceof String ? (String) a : "";
	}

	public static String getExistingDirectory(QWidget p, String caption) {
		Object a = QtStandIn.ask("getExistingDirectory", p, caption);
		return a instanceof String ? (String) a : "";
	}

	public void selectFile(String f) { selected.add(f); }
	public List<String> selectedFiles() { return selected; }
	public void setAcceptMode(AcceptMode m) {}
	public void setDefaultSuffix(String s) {}
	public void setFileMode(FileMode m) {}
	/**
	 * Mode, suffix and filter are dropped here, while Qt uses them to choose and name files.
	 */
	public void setFilter(String f) {}
}
