/*
 * Shows one author's favourites in a sortable two-column table of type and content. From that
 * table the user can create or delete entries, copy selected rows into the current user's profile,
 * or send them to chosen recipients as a notification. The profile comes from getAuthor: either a
 * fixed override profile passed in, which hides Create and Delete, or the stored profile for the
 * given ID, looked up again on each call. Changes are written back through storeAuthor, and
 * updatecontent rebuilds the table at construction, after a copy, and on each profile-changed
 * client event, run on the GUI thread. The window registers as a client listener when built and
 * unregisters when closed.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.notification.NotificationSuggestFavourites;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class UserAttributesWindow extends QWidget implements ClientEventListener
	{
	private final Client client;
	private final AuthorID id;

	private QPushButton bCreate=null;
	private QPushButton bDelete=null;
	private QPushButton bClose=new QPushButton(tr("Close"));
	private QPushButton bSendNotification=new QPushButton(new QIcon(QtLabstoryResource.notificationNew), tr("Send selected entries"));

	private final QTableWidget listFavourites;
	
	/**
	 * When non-null, this profile is shown instead of the stored one and the window is read-only:
	 * no Create or Delete buttons are built.
	 */
	private AuthorProfile overrideProfile;
		
	public UserAttributesWindow(Client client, AuthorID id, AuthorProfile overrideProfile)
		{
		this.overrideProfile=overrideProfile;
		this.client=client;
		this.id=id;
		boolean canEdit=overrideProfile==null;
		
		// Paired with the unregister call in closeEvent, so every constructed window must
		// eventually be closed to stop receiving events.
		client.registerDocumentListListener(this);
		
		listFavourites=new QTableWidget();
		listFavourites.setColumnCount(2);
		listFavourites.setShowGrid(false);
		listFavourites.setHorizontalHeaderLabels(Arrays.asList(tr("Type"),tr("Content")));
		listFavourites.verticalHeader().hide();
		listFavourites.horizontalHeader().setStretchLastSection(true);
		listFavourites.setAlternatingRowColors(true);
		listFavourites.setSortingEnabled(true);
		listFavourites.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// Rows can only be dragged out, never dropped in; updatecontent gives every cell
		// ItemIsDragEnabled to match.
		listFavourites.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);
		listFavourites.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);


		
		if(canEdit)
			{
			bCreate=new QPushButton(tr("Create"));
			bDelete=new QPushButton(tr("Delete"));

			QMenu menuCreate=new QMenu();
			QAction actCreateGroup=menuCreate.addAction(tr("Research group"));
			QAction actCreateProject=menuCreate.addAction(tr("Project"));
			QAction actCreateTag=menuCreate.addAction(tr("Tag"));
			QAction actCreateAttribute=menuCreate.addAction(tr("Attribute"));
			bCreate.setMenu(menuCreate);

			actCreateGroup.triggered.connect(this, "actionCreateGroup()");
			actCreateProject.triggered.connect(this, "actionCreateProject()");
			actCreateTag.triggered.connect(this, "actionCreateTag()");
			actCreateAttribute.triggered.connect(this, "actionCreateAttribute()");
			}

		
		// Copy is offered even for read-only override profiles, since it writes to the current
		// user's profile, not the one shown.
		QPushButton bCopy=new QPushButton(tr("Copy to my profile"));

		QHBoxLayout blay=new QHBoxLayout();
		if(bCreate!=null)
			blay.addWidget(bCreate);
		if(bDelete!=null)
			blay.addWidget(bDelete);
		blay.addWidget(bCopy);
		
		//Labels
		QLabel labelUser=new QLabel(tr("Profile")+": "+id.toString());

		//Connect
		if(bDelete!=null)
			bDelete.clicked.connect(this, "actionDelete()");
		bCopy.clicked.connect(this, "actionCopy()");
		
		QHBoxLayout hlayout1=new QHBoxLayout();
		hlayout1.addWidget(QTutil.withinTitledFrame(tr("Favourites"), listFavourites));
		hlayout1.setContentsMargins(0,0,0,0);
		hlayout1.setSpacing(2);
		
		QHBoxLayout hlayout2=new QHBoxLayout();
		hlayout2.addWidget(labelUser);
		hlayout2.addStretch();
		hlayout2.addWidget(bSendNotification);
		hlayout2.addWidget(bClose);
		hlayout2.setContentsMargins(0,0,0,0);
		hlayout1.setSpacing(2);
			
		//Total layout
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addLayout(hlayout1);
		vlayout.addLayout(blay);
		vlayout.addLayout(hlayout2);
		vlayout.setContentsMargins(2, 2, 2, 2);
		vlayout.setSpacing(2);

		//Connect buttons
		bClose.clicked.connect(this, "actionClose()");
		bSendNotification.clicked.connect(this, "actionSendNotification()");

		this.setLayout(vlayout);
		setWindowTitle(QtProgramInfo.programName+" - "+tr("User profile"));
		QtLabstoryResource.setWindowIcon(this);

		setMinimumWidth(640);
		setMinimumHeight(400);
		updatecontent();
		}

	private AuthorProfile getAuthor()
		{
		return overrideProfile!=null ? overrideProfile : client.authorStorage.getProfile(id);
		}
	/**
	 * An IOException is only printed; callers get no signal that the profile was not saved.
	 */
	private void storeAuthor(AuthorProfile info)
		{
		try
			{
			client.storeProfile(info);
			} 
		catch (IOException e)
			{
			e.printStackTrace();
			}
		}
	
	/**
	 * Clears the table and refills it from getAuthor's favourites, bolding the type of each
	 * favourite the current user also holds.
	 */
	private void updatecontent()
		{
		AuthorProfile prof=getAuthor();
		//Favourites of the current user are shown in bold
		AuthorProfile profMe=client.getCurrentUserProfile();
		// With no current user, an empty profile makes hasFavourite false for every row, so
		// nothing is bold.
		if(profMe==null)
			profMe=new AuthorProfile();
		
		while(listFavourites.rowCount()>0)
			listFavourites.removeRow(0);

		LinkedList<FavouriteObject<?>> favs=new LinkedList<FavouriteObject<?>>(prof.getFavourites());
		// Orders by implementation class name first, then by toString, so entries of one kind stay
		// together; two tags "b" and "a" come out as "a", "b".
		Collections.sort(favs, new Comparator<FavouriteObject<?>>()
			{
			public int compare(FavouriteObject<?> a, FavouriteObject<?> b)
				{
				int comp=a.getClass().getName().compareTo(b.getClass().getName());
				if(comp==0)
					comp=a.toString().compareTo(b.toString());
				return comp;
				};
			});
			
		boolean sorting=listFavourites.isSortingEnabled();
		// With sorting on, the row just given column 0 could be re-sorted before column 1 and the
		// user data are set on it, scattering one favourite over two rows.
		listFavourites.setSortingEnabled(false);
		for(FavouriteObject<?> fav:favs)
			{
			int row=listFavourites.rowCount();
			listFavourites.insertRow(row);
			// The class name stays as the label for any favourite type not matched below.
			String favName=fav.getClass().getName();
			if(fav instanceof GroupID)
				favName=tr("Research group");
			else if(fav instanceof ProjectID)
				favName=tr("Project");
			else if(fav instanceof TagID)
				favName=tr("Tag");
			else if(fav instanceof AttributeID)
				favName=tr("Attribute");
			else if(fav instanceof AuthorID)
				favName=tr("Author");
			else if(fav instanceof LimsView)
				favName=tr("LIMS View");
			else if(fav instanceof DocumentQueryBookmark)
				favName=tr("Document search");
			
			QTableWidgetItem itemType=new QTableWidgetItem(favName);
			if(profMe.hasFavourite(fav))
				{
				QFont f=itemType.font();
				f.setBold(true);
				itemType.setFont(f);
				}

			System.out.println("--------- "+fav);
			
			listFavourites.setItem(row, 0, itemType);
			listFavourites.setItem(row, 1, new QTableWidgetItem(fav.toString()));
			// The favourite object itself is kept in column 0 under UserRole; getSelected reads it
			// back from there.
			listFavourites.item(row, 0).setData(Qt.ItemDataRole.UserRole, fav);
			// Each flag set leaves out ItemIsEditable, so cells cannot be edited in place.
			for(int i=0;i<listFavourites.columnCount();i++)
				listFavourites.item(row, i).setFlags(new Qt.ItemFlag[]{
						Qt.ItemFlag.ItemIsSelectable,
						Qt.ItemFlag.ItemIsEnabled,
						Qt.ItemFlag.ItemIsDragEnabled});
			}
		// Restoring the earlier sort setting re-sorts the filled table by its current header
		// column.
		listFavourites.setSortingEnabled(sorting);
		}
		
	/**
	 * Unlike actionCopy, this does not call updatecontent; the table changes only when a
	 * profile-changed event arrives.
	 */
	public void actionDelete()
		{
		Set<FavouriteObject<?>> sel=getSelected();
		AuthorProfile prof=getAuthor();
		prof.removeFavourites(sel);
		storeAuthor(prof);
		}
	
	public void actionCreateGroup()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New group"));
		// A null or empty answer from the dialog creates nothing.
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			// Groups and projects are keyed to the profile's own author ID, while tags and
			// attributes below carry only the entered name.
			ai.addFavourite(new GroupID(ai.authorID, s));
			storeAuthor(ai);
			}
		}

	public void actionCreateProject()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New project"));
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			ai.addFavourite(new ProjectID(ai.authorID, s));
			storeAuthor(ai);
			}
		}

	public void actionCreateTag()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New tag"));
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			ai.addFavourite(new TagID(s));
			storeAuthor(ai);
			}
		}
	
	public void actionCreateAttribute()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New attribute"));
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			ai.addFavourite(new AttributeID(s));
			storeAuthor(ai);
			}
		}

	
	public void actionClose()
		{
		close();
		}

	public void actionCopy()
		{
		Set<FavouriteObject<?>> sel=getSelected();
		if(!sel.isEmpty())
			{
			AuthorProfile profme=client.getCurrentUserProfile();
			// Without a current user profile the copy is silently skipped.
			if(profme!=null)
				{
				profme.addFavourites(sel);
				storeAuthor(profme);
				// Refreshing makes the copied rows appear bold, since the current user now holds
				// them.
				updatecontent();
				}
			}
		}

	
	
	/**
	 * Get all selected items, in any column
	 */
	public Set<FavouriteObject<?>> getSelected()
		{
		// A set because a selected row yields one item per column, and both map to the same
		// favourite through column 0.
		Set<FavouriteObject<?>> rows=new HashSet<FavouriteObject<?>>();
		for(QTableWidgetItem i:listFavourites.selectedItems())
			rows.add((FavouriteObject<?>)listFavourites.item(i.row(), 0).data(Qt.ItemDataRole.UserRole));
		return rows;
		}
		
	/**
	 * Wraps only the selected favourites in a new profile under the shown author's ID and sends it
	 * as one notification to each recipient.
	 */
	public void actionSendNotification()
		{
		AuthorProfile curProf=getAuthor();
		
		AuthorProfile prof=new AuthorProfile();
		// The new profile starts empty, so only the selected entries are sent, not the whole
		// favourite list.
		prof.authorID=curProf.authorID;
		
		prof.addFavourites(getSelected());

		// The connection and author checks come after the profile is built, so a failed check just
		// discards it.
		if(!QTutil.checkConnected(client, this))
			return;
		if(!QTutil.checkAuthorSelected(client, this))
			return;
		
		
		// A null result sends nothing.
		Collection<AuthorID> allTo=DialogSelectRecipients.openDialog(client);
		if(allTo!=null)
			{
			// The sender is the current user, not the author whose profile is shown.
			AuthorID from=client.getCurrentUserProfile().authorID;

			try
				{
				// An IOException ends the loop, so recipients after the failing one get nothing,
				// and one error message is shown.
				for(AuthorID to:allTo)
					{
					NotificationSuggestFavourites n=new NotificationSuggestFavourites(from, to,prof);
					client.conn.uploadNotification(n.calculateID(), n);
					}				
				} 
			catch (IOException e)
				{
				e.printStackTrace();
				QTutil.printError(this, tr("Error sending notification"));
				}
			}
		}

	/**
	 * Triggered by client. Normal thread
	 */
	public void clientEvent(ClientEvent event)
		{
		final ClientEvent cev=event;
		// Events arrive on a non-GUI thread, so the table rebuild is posted to the Qt event loop
		// rather than run here.
		QApplication.invokeLater(new Runnable()
			{
			public void run() //Make it seem like GUI thread calls this method
				{
				if(cev instanceof ClientEventProfilesChanged)
					{
					updatecontent();
					}
				}
			});
		}

	protected void closeEvent(QCloseEvent arg0)
		{
		super.closeEvent(arg0);
		// Stops event delivery to this window once it has closed.
		client.unregisterDocumentListListener(this);
		}


	}
