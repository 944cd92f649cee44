/*
 * Shows a GiftFile's objects in a three-column table and lets the user grow it by drag-and-drop. A
 * dropped item-view payload is decoded, and each row's UserRole value is dispatched by its type to
 * an add method. That method wraps the value in the matching GiftObject subclass and appends it to
 * the gift. Every change made through addObject, removeObject or copyToStore rebuilds the whole
 * table from gift.objects. Each row's first cell stores the object's index in gift.objects, which
 * lets a sorted table be mapped back to objects. Viewers for type, description and opening come
 * from QGiftObjectViewerRegistry, with GiftObjectViewerUnknown as the fallback for unregistered
 * classes.
 */
package org.pelretra.labnote.qtclient.giftfile;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QDragEnterEvent;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QStandardItemModel;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.giftfile.GiftObjectDocument;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;
import org.pelretra.labnote.giftfile.GiftObjectNotification;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewer;
import org.pelretra.labnote.qtclient.giftfile.viewer.GiftObjectViewerUnknown;
import org.pelretra.labnote.qtclient.giftfile.viewer.QGiftObjectViewerRegistry;
import org.pelretra.labnote.qtclient.profiles.AuthorProfileRef;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Shows the list of objects in a GiftFile. Objects can be dropped in
 * from other windows and opened by double click.
 * */
public class GiftListWidget extends QWidget{
	/**
	 * Icon placed in the "Have" column for objects that already exist in the local store.
	 */
	private final QIcon iconDocStoredCompleteLocal;
	private Client client;
	/**
	 * Public so the window can export it; edits made to it directly appear only after
	 * updateListOfObjects runs.
	 */
	public GiftFile gift;
	private QTableWidget listObjects;
	public GiftListWidget(Client client, GiftFile gift) {
		this.iconDocStoredCompleteLocal=new QIcon(QtLabstoryResource.docStoredCompleteLocal);
		this.client=client;
		this.gift=gift;
		listObjects=new QTableWidget(){
			@QtBlockedSlot
			@Override protected boolean dropMimeData( int row, int column, QMimeData data, Qt.DropAction action ){
				// This is the MIME type Qt item views use for dragged rows, so only drags coming
				// from item views are handled.
				if(data.hasFormat("application/x-qabstractitemmodeldatalist")){
					// get index and item from token
					QStandardItemModel model = new QStandardItemModel();
					// A throwaway model decodes the payload so each dropped item's stored data can
					// be read back; the row and column where the drop landed in this table are
					// ignored.
					model.dropMimeData(data, Qt.DropAction.CopyAction, 0, 0, model.index(0, 0));
					for(int i=0;i<model.rowCount();i++) {
						// The type of the reference stored by the source view selects which add
						// method wraps it.
						Object ref=model.item(i,0).data(Qt.ItemDataRole.UserRole);
						if(ref instanceof DocumentID) {
							addDocument((DocumentID) ref);
						} else if(ref instanceof NotificationID) {
							addNotification((NotificationID) ref);
						} else if(ref instanceof FavouriteObject) {
							addFavourite((FavouriteObject<?>) ref);
						} else if(ref instanceof AuthorProfileRef) {
							addAuthorProfile(((AuthorProfileRef) ref).getID());
						} else {
							System.out.println("Unhandled type: "+ref.getClass());
						}
					}
					// Returning true marks the drop as handled; the new rows do not come from Qt
					// but from the rebuild inside addObject.
					return true;
				}
				System.out.println(data.formats());
				return false;
			}
			@QtBlockedSlot
			@Override protected void dragEnterEvent(QDragEnterEvent event) {
				// Drags in any other format are not accepted, so the view refuses them before a
				// drop can happen.
				if(event.mimeData().hasFormat("application/x-qabstractitemmodeldatalist")) event.acceptProposedAction();
			}
		};
		listObjects.setAcceptDrops(true);
		listObjects.setColumnCount(3);
		listObjects.setShowGrid(false);
		listObjects.setHorizontalHeaderLabels(Arrays.asList
				(tr("Type"), tr("Have"), tr("Content")));
		listObjects.verticalHeader().hide();
		listObjects.horizontalHeader().setStretchLastSection(true);
		listObjects.setAlternatingRowColors(true);
		// With sorting on, a row's position no longer matches its index in gift.objects, which is
		// why the index is stored in each row.
		listObjects.setSortingEnabled(true);
		listObjects.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listObjects.doubleClicked.connect(this, "actionOpen()");
		listObjects.setAcceptDrops(true);
		
		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(listObjects);
		totalLayout.setMargin(0);
		totalLayout.setSpacing(0);
		setLayout(totalLayout);
		
		updateListOfObjects();
	}
	public void addDocument(DocumentID id) {
		try {
			GiftObjectDocument gob=new GiftObjectDocument();
			// If resolving the document fails, the error is shown and nothing is added to the
			// gift.
			gob.setObject(client,id);
			//Add object to gift
			addObject(gob);
		} catch (Throwable e) {
			QTutil.printError(this, tr("Failed to add document"), e);
		}
	}
	public void addNotification(NotificationID ref) {
		try {
			Notification n=client.notificationStorage.getNotification(ref);
			GiftObjectNotification gob=new GiftObjectNotification();
			gob.notification=n;
			//Add object to gift
			addObject(gob);
		} catch (Throwable e) {
			QTutil.printError(this, tr("Failed to add notification"), e);
		}
	}
	private void addFavourite(FavouriteObject<?> ref) {
		GiftObjectFavourite gob=new GiftObjectFavourite();
		gob.f=ref;
		//Add object to gift
		addObject(gob);
	}
	private void addAuthorProfile(AuthorID id) {
		// Only profiles present in the local author storage can be exported; a null lookup shows
		// an error and adds nothing.
		AuthorProfile prof=client.authorStorage.getProfile(id);
		if(prof==null){
			QTutil.printError(this, tr("Can only export local profiles"));
		} else {
			//Can add author
			GiftObjectAuthor gob=new GiftObjectAuthor();
			gob.p=prof;
			//Add object to gift
			addObject(gob);
		}
	}
	public void updateListOfObjects() {
		//Clear list
		listObjects.setSortingEnabled(false);
		while(listObjects.rowCount()>0) listObjects.removeRow(0);
		//list of documents in GiftFile
		try {
			for(int i=0;i<gift.objects.size();i++) {
				GiftObject go=gift.objects.get(i);
				//Define a viewer
				int row=listObjects.rowCount();
				listObjects.insertRow(row);
				GiftObjectViewer viewer=QGiftObjectViewerRegistry.getViewer(go.getClass());
				if(viewer==null) viewer=new GiftObjectViewerUnknown();
				QTableWidgetItem itemLocal=new QTableWidgetItem();
				// giftExistsLocally can throw IOException, which ends the rebuild early, keeping
				// only the rows already filled.
				if(go.giftExistsLocally(client)) itemLocal.setIcon(iconDocStoredCompleteLocal);
				listObjects.setItem(row, 0, new QTableWidgetItem(viewer.getType(go)));
				listObjects.setItem(row, 1, itemLocal);
				listObjects.setItem(row, 2, new QTableWidgetItem(viewer.getDesc(go)));
				//Remember the index of the object in the gift
				listObjects.item(row,0).setData(Qt.ItemDataRole.UserRole, i);
				// Setting only selectable and enabled leaves out the editable flag, so cells
				// cannot be edited in place.
				for(int j=0;j<3;j++) listObjects.item(row, j).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
			}
		} catch (IOException e) {
			QTutil.printError(this, tr("I/O error"), e);
		}
		listObjects.setSortingEnabled(true);
		listObjects.resizeColumnsToContents();
		listObjects.horizontalHeader().setStretchLastSection(true);
	}
	public Collection<GiftObject> getSelectedObjects() {
		// With row selection, each row contributes three selected cells; the set collapses them to
		// one object per row, in no fixed order.
		Set<GiftObject> rows=new HashSet<>();
		for(QTableWidgetItem i:listObjects.selectedItems()) {
			rows.add(gift.objects.get((Integer) listObjects.item(i.row(), 0).data(Qt.ItemDataRole.UserRole)));
		}
		return rows;
	}
	public void removeObject(GiftObject ob) {
		gift.removeObject(ob);
		updateListOfObjects();
	}
	public void copyToStore(GiftObject ob) throws IOException {
		GiftObjectViewer viewer=QGiftObjectViewerRegistry.getViewer(ob.getClass());
		if(viewer==null) viewer=new GiftObjectViewerUnknown();
		// The table is rebuilt afterwards so the "Have" icon reflects the copy.
		ob.copyGift(client);
		//Update list since it has been updated
		updateListOfObjects();
	}
	public void actionOpen() {
		// Only one object is opened; with several rows selected, which one comes first from the
		// set is unspecified.
		GiftObject go=getSelectedObjects().iterator().next();
		GiftObjectViewer viewer=QGiftObjectViewerRegistry.getViewer(go.getClass());
		if(viewer==null) viewer=new GiftObjectViewerUnknown();
		viewer.open(client, go);
	}
	public void addObject(GiftObject ob) {
		// Central path for adding: every add method and the window's addObject end here, and the
		// table is fully rebuilt after each single addition.
		gift.addObject(ob);
		updateListOfObjects();
	}
}
