/*
 * Loads each icon of the Qt client once, as a static QPixmap constant named after its file under
 * "resource/", through ClientMain.getIcon. All the fields are set in declaration order when the
 * class is first used, so that first use loads the whole set at once. Qt requires an application
 * object before any QPixmap is made, so the class must not be touched before the QApplication
 * exists. setWindowIcon gives a window the shared program icon.
 */
package org.pelretra.labnote.qtclient.resource;

import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.qtclient.ClientMain;

/**
 * The icons (NAME.png beside this class) and sounds of the Qt client.
 */
public class QtLabstoryResource {

	/** Never null: a missing file gives an empty pixmap. */
	private static QPixmap icon(String name) {
		// The name becomes a path: the field attach loads "resource/attach.png".
		QPixmap p = ClientMain.getIcon("resource/" + name + ".png");
		// An empty QPixmap lets callers wrap any field in a QIcon without a null check; such an
		// icon simply shows nothing.
		return p == null ? new QPixmap() : p;
	}

	/**
	 * Each field name matches its file name exactly. Adding an icon means adding NAME.png and a
	 * line calling icon("NAME"). A misspelt name raises no error and only gives an empty pixmap.
	 */
	public static final QPixmap attach = icon("attach");
	public static final QPixmap authorAdd = icon("authorAdd");
	public static final QPixmap barcode = icon("barcode");
	public static final QPixmap calendar = icon("calendar");
	public static final QPixmap citation = icon("citation");
	public static final QPixmap docConflict = icon("docConflict");
	public static final QPixmap docModified = icon("docModified");
	public static final QPixmap docStoredCompleteLocal = icon("docStoredCompleteLocal");
	public static final QPixmap docStoredCompleteRemote = icon("docStoredCompleteRemote");
	public static final QPixmap docStoredPartialLocal = icon("docStoredPartialLocal");
	public static final QPixmap docStoredPartialRemote = icon("docStoredPartialRemote");
	public static final QPixmap download = icon("download");
	public static final QPixmap drawCircle = icon("drawCircle");
	public static final QPixmap drawEraser = icon("drawEraser");
	public static final QPixmap drawFreehand = icon("drawFreehand");
	public static final QPixmap drawImage = icon("drawImage");
	public static final QPixmap drawRect = icon("drawRect");
	public static final QPixmap drawSelect = icon("drawSelect");
	public static final QPixmap drawStraightline = icon("drawStraightline");
	public static final QPixmap drawText = icon("drawText");
	public static final QPixmap duration = icon("duration");
	public static final QPixmap giftExport = icon("giftExport");
	public static final QPixmap giftFile = icon("giftFile");
	public static final QPixmap imgCopy = icon("imgCopy");
	public static final QPixmap imgCut = icon("imgCut");
	public static final QPixmap imgFormatBold = icon("imgFormatBold");
	public static final QPixmap imgFormatItalics = icon("imgFormatItalics");
	public static final QPixmap imgFormatOL = icon("imgFormatOL");
	public static final QPixmap imgFormatSubscript = icon("imgFormatSubscript");
	public static final QPixmap imgFormatSuperscript = icon("imgFormatSuperscript");
	public static final QPixmap imgFormatUL = icon("imgFormatUL");
	public static final QPixmap imgLabelDesign = icon("imgLabelDesign");
	public static final QPixmap imgNewDocument = icon("imgNewDocument");
	public static final QPixmap imgNewDocumentFromTemplate = icon("imgNewDocumentFromTemplate");
	public static final QPixmap imgPaste = icon("imgPaste");
	public static final QPixmap imgQR = icon("imgQR");
	public static final QPixmap imgTableAdd = icon("imgTableAdd");
	public static final QPixmap imgTableCrossref = icon("imgTableCrossref");
	public static final QPixmap imgTableExport = icon("imgTableExport");
	public static final QPixmap imgTableImport = icon("imgTableImport");
	public static final QPixmap imgTableInsertColumn = icon("imgTableInsertColumn");
	public static final QPixmap imgTableInsertRow = icon("imgTableInsertRow");
	public static final QPixmap imgTableRemove = icon("imgTableRemove");
	public static final QPixmap imgTableRemoveColumn = icon("imgTableRemoveColumn");
	public static final QPixmap imgTableRemoveRow = icon("imgTableRemoveRow");
	/**
	 * Read by setWindowIcon for every window that calls it, among them the database content window
	 * and the progress dialog.
	 */
	public static final QPixmap imgWindowIcon = icon("imgWindowIcon");
	public static final QPixmap manualcount = icon("manualcount");
	public static final QPixmap mapcoord = icon("mapcoord");
	public static final QPixmap mediaPlay = icon("mediaPlay");
	public static final QPixmap mediaRewind = icon("mediaRewind");
	public static final QPixmap mediaStop = icon("mediaStop");
	public static final QPixmap moveDown = icon("moveDown");
	public static final QPixmap moveUp = icon("moveUp");
	public static final QPixmap notificationNew = icon("notificationNew");
	public static final QPixmap notificationSend = icon("notificationSend");
	public static final QPixmap obChemSketch = icon("obChemSketch");
	public static final QPixmap obImage = icon("obImage");
	public static final QPixmap obLimsRecordDelete = icon("obLimsRecordDelete");
	/**
	 * obLimsRecordInsert, obTable and obLimsTable serve as the List, Table and Tree tab icons of
	 * the database content window.
	 */
	public static final QPixmap obLimsRecordInsert = icon("obLimsRecordInsert");
	public static final QPixmap obLimsTable = icon("obLimsTable");
	public static final QPixmap obMovie = icon("obMovie");
	public static final QPixmap obScript = icon("obScript");
	public static final QPixmap obSignature = icon("obSignature");
	public static final QPixmap obSound = icon("obSound");
	public static final QPixmap obTable = icon("obTable");
	public static final QPixmap obText = icon("obText");
	public static final QPixmap paneDatabase = icon("paneDatabase");
	public static final QPixmap paneDocuments = icon("paneDocuments");
	public static final QPixmap paneNotifications = icon("paneNotifications");
	public static final QPixmap paneProfiles = icon("paneProfiles");
	public static final QPixmap paneServer = icon("paneServer");
	public static final QPixmap permissions = icon("permissions");
	public static final QPixmap print = icon("print");
	public static final QPixmap refresh = icon("refresh");
	public static final QPixmap remove = icon("remove");
	public static final QPixmap roleAdd = icon("roleAdd");
	public static final QPixmap roleDelete = icon("roleDelete");
	public static final QPixmap roleGroup = icon("roleGroup");
	public static final QPixmap save = icon("save");
	public static final QPixmap search = icon("search");
	public static final QPixmap serverConnect = icon("serverConnect");
	public static final QPixmap serverDisconnect = icon("serverDisconnect");
	public static final QPixmap updownload = icon("updownload");
	public static final QPixmap upload = icon("upload");
	public static final QPixmap vcsCommit = icon("vcsCommit");
	public static final QPixmap vcsMerge = icon("vcsMerge");
	public static final QPixmap vcsRevert = icon("vcsRevert");

	public static void setWindowIcon(QWidget w) {
		// A new QIcon is built on each call from the one shared pixmap.
		w.setWindowIcon(new QIcon(imgWindowIcon));
	}
}
