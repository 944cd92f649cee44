/*
 * Builds a search-filter panel that turns favourite authors, groups, projects, tags and
 * attributes, a date range, a signed-state choice and title and content text into one
 * DocumentQuery. The Add button's menus are built from the current user profile's favourites.
 * Picking an entry copies it into this widget's own favourites list, redraws the list view and
 * sends a new query to the SearchParametersListener. Removing rows, pressing return in either text
 * field, changing the date range or changing the state combo all end in the same actionSearch
 * call. When the client reports changed profiles, the menus are rebuilt from the profile as it is
 * then.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.SignedState;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAttribute;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryGroup;
import org.pelretra.labnote.client.document.query.DocumentQueryProject;
import org.pelretra.labnote.client.document.query.DocumentQuerySignedState;
import org.pelretra.labnote.client.document.query.DocumentQueryTag;
import org.pelretra.labnote.client.document.query.DocumentQueryTextcontent;
import org.pelretra.labnote.client.document.query.DocumentQueryTitle;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class WidgetTabExtendedSearchFilter  extends QFrame implements ClientEventListener{
	//The main search expression options
	private OptionalDateRangeWidget wDateRange = new OptionalDateRangeWidget();
	private DocStatus wDocState = new DocStatus();
	private QLineEdit tfTitle = new QLineEdit();
	private QLineEdit tfContent = new QLineEdit();
	
	
	/**
	 * Favourites that currently filter the search, in the order they were added; getQuery uses
	 * this order, while the list view shows a sorted copy.
	 */
	private LinkedList<FavouriteObject<?>> favourites = new LinkedList<FavouriteObject<?>>();
	private final QListWidget listFavourites;
	private QPushButton bAddFav = new QPushButton(tr("Add"));
	private QPushButton bRemoveFav = new QPushButton(tr("Remove"));
	
	private final Client client;
	private final SearchParametersListener listener;

	public WidgetTabExtendedSearchFilter(Client client,SearchParametersListener listener) {
		this.client=client;
		this.listener=listener;
		// Registers this widget for client events; clientEvent reacts only to profile changes.
		client.registerDocumentListListener(this);

		listFavourites = new QListWidget();
		listFavourites.setAlternatingRowColors(true);
		listFavourites.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listFavourites.setMaximumHeight(50);
		
		// Only Remove gets a slot; Add has no click handler because updateFavouritesMenu attaches
		// a menu to it, which Qt pops up when the button is pressed.
		bRemoveFav.clicked.connect(this,"actionRemove()");
		QHBoxLayout la = new QHBoxLayout();la.addWidget(bAddFav);la.addWidget(bRemoveFav);la.setSpacing(2);la.setMargin(0);
		QVBoxLayout layB = new QVBoxLayout();  layB.addLayout(la); layB.addWidget(wDocState);layB.setSpacing(2);
		QHBoxLayout flayout = new QHBoxLayout(); flayout.addLayout(layB);  flayout.addWidget(listFavourites);flayout.setSpacing(2);
		
		
		QVBoxLayout layoutTitle= new QVBoxLayout();  layoutTitle.addLayout(QTutil.withLabel("<b>"+tr("Title")+":</b>", tfTitle)); layoutTitle.addLayout(QTutil.withLabel("<b>"+tr("Content")+":</b>", tfContent));layoutTitle.setSpacing(2);
		QHBoxLayout blayout = new QHBoxLayout();  blayout.setSpacing(2);  blayout.addWidget(wDateRange); blayout.addLayout(layoutTitle);
			// These signals, the DocStatus combo and changes to the favourites list all lead to
			// actionSearch, so any edit sends a fresh query.
			wDateRange.fieldChanged.connect(this,"actionSearch()");
			tfTitle.returnPressed.connect(this,"actionSearch()");
			tfContent.returnPressed.connect(this,"actionSearch()");
		
		QVBoxLayout layout = new QVBoxLayout();  layout.setSpacing(2);  
		layout.addLayout(flayout);
		layout.addLayout(blayout);
		layout.setMargin(0);
		this.setLayout(layout);
		
		// Fills the Add menu from whatever profile is current now; clientEvent rebuilds it later.
		updateFavouritesMenu();
	}
	
	/**
	 * Copies the given favourites, sorts them by class name and then by toString, and makes one
	 * action per entry. Each action is an anonymous QAction whose add() slot, wired to triggered,
	 * holds the favourite captured for it.
	 */
	private <E> QMenu updateFavouritesMenu(String title,Collection<? extends FavouriteObject<E>> fav) {
		LinkedList<FavouriteObject<?>> favs=new LinkedList<FavouriteObject<?>>(fav);
		Collections.sort(favs, new Comparator<FavouriteObject<?>>() {
			@Override
			public int compare(FavouriteObject<?> a, FavouriteObject<?> b) {
				int comp=a.getClass().getName().compareTo(b.getClass().getName());
				if(comp==0) comp=a.toString().compareTo(b.toString());
				return comp;
			}
		});
		
		QMenu menu = new QMenu(title);
		for(final FavouriteObject<?> f : favs){
			QAction action = new QAction(f.toString(), menu){
				public void add(){
					// Choosing a favourite that is already present (by equals) is ignored, so no
					// row or query term is duplicated.
					if(favourites.contains(f)) return;
					favourites.add(f);
					updateFavouritesList();
					actionSearch();//start the search
				}
			};
			menu.addAction(action);
			// The slot is named by string; it must match the add() method declared on this
			// anonymous action.
			action.triggered.connect(action,"add()");
		}
		return menu;
	}

	/**
	 * Rebuilds the whole Add menu as five submenus, one per favourite type. With no current
	 * profile, a new AuthorProfile is used so getFavourites is called on an object rather than on
	 * null.
	 */
	private void updateFavouritesMenu() {
		AuthorProfile profMe=client.getCurrentUserProfile();
		if(profMe==null)profMe = new AuthorProfile();
		QMenu menuAuthor = updateFavouritesMenu(tr("Author"),profMe.getFavourites(AuthorID.class));
		QMenu menuGroup = updateFavouritesMenu(tr("Group"),profMe.getFavourites(GroupID.class));
		QMenu menuProject = updateFavouritesMenu(tr("Project"),profMe.getFavourites(ProjectID.class));
		QMenu menuTag = updateFavouritesMenu(tr("Tag"),profMe.getFavourites(TagID.class));
		QMenu menuAttribute = updateFavouritesMenu(tr("Attribute"),profMe.getFavourites(AttributeID.class));
		QMenu menu = new QMenu();
		menu.addMenu(menuAuthor);
		menu.addMenu(menuGroup);
		menu.addMenu(menuProject);
		menu.addMenu(menuTag);
		menu.addMenu(menuAttribute);
		
		// Replaces any menu set by an earlier call.
		bAddFav.setMenu(menu);
	}

	/**
	 * Redraws the list from scratch. A sorted copy is shown while the favourites field keeps its
	 * order. Each row is labelled with a short type prefix, for example "T: " before a tag, or the
	 * full class name for any other type.
	 */
	private void updateFavouritesList() {
		listFavourites.clear();
		
		LinkedList<FavouriteObject<?>> favs = new LinkedList<FavouriteObject<?>>(favourites); 
		Collections.sort(favs, new Comparator<FavouriteObject<?>>() {
			@Override
			public int compare(FavouriteObject<?> a, FavouriteObject<?> b) {
				int comp=a.getClass().getName().compareTo(b.getClass().getName());
				if(comp==0) comp=a.toString().compareTo(b.toString());
				return comp;
			}
		});
		
		
		for(FavouriteObject<?> fav : favs){
			String favName = fav.getClass().getName();
			if(fav instanceof GroupID)
				favName=tr("G");
			else if(fav instanceof ProjectID)
				favName=tr("P");
			else if(fav instanceof TagID)
				favName=tr("T");
			else if(fav instanceof AttributeID)
				favName=tr("At");
			else if(fav instanceof AuthorID)
				favName=tr("Au");
			
			// The count is read before addItem, so it is the index of the row about to be added;
			// with two rows already present, the new row is row 2.
			int row =listFavourites.count();
			listFavourites.addItem(favName+": "+fav.toString());
			// Stores the favourite object in the row so actionRemove can map a selected row back
			// to its entry in favourites.
			listFavourites.item(row).setData(Qt.ItemDataRole.UserRole, fav);
			// ItemIsEditable is left out, so a row's label cannot be edited in place.
			listFavourites.item(row).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled
					, Qt.ItemFlag.ItemIsDragEnabled});
		}
		
	}
	
	/**
	 * Removes the favourite behind each selected row; List.remove uses equals and drops the first
	 * match. The list is redrawn and the search rerun even when nothing was selected.
	 */
	public void actionRemove(){
		for(QListWidgetItem item : listFavourites.selectedItems()){
			FavouriteObject<?> fav=(FavouriteObject<?>) item.data(Qt.ItemDataRole.UserRole);
			favourites.remove(fav);
		}
		updateFavouritesList();
		
		actionSearch();//start the search
	}
	
	/**
	 * Builds the query by ANDing terms onto a null start: one term per favourite, built from its
	 * toString, then the date-range and state queries, then title and content when they are not
	 * empty. andQuery is given null as totalQuery on its first call, and DocStatus returns null
	 * for "Any state".
	 */
	public DocumentQuery getQuery() {
		DocumentQuery totalQuery=null;
		
		AuthorProfile currentProfile = client.getCurrentUserProfile();
		if(currentProfile==null){
			AuthorProfile newProfile = new AuthorProfile();
			newProfile.authorID=new AuthorID("noname", "noemail@nohost.com");	
		}
		
		// Favourites are matched by exact type. Any other FavouriteObject type throws here,
		// whereas updateFavouritesList would only label it with its class name.
		for(FavouriteObject<?> f : favourites){
			if(f instanceof AuthorID) {
				DocumentQueryAuthor q = new DocumentQueryAuthor(f.toString());
				totalQuery = DocumentQuery.andQuery(totalQuery, q);
			}else if(f instanceof GroupID) {
				DocumentQueryGroup q = new DocumentQueryGroup(f.toString());
				totalQuery = DocumentQuery.andQuery(totalQuery, q);
			}else if(f instanceof TagID) {
				DocumentQueryTag q = new DocumentQueryTag(f.toString());
				totalQuery = DocumentQuery.andQuery(totalQuery, q);
			}else if(f instanceof ProjectID) {
				DocumentQueryProject q = new DocumentQueryProject(f.toString());
				totalQuery = DocumentQuery.andQuery(totalQuery, q);
			}else if(f instanceof AttributeID) {
				DocumentQueryAttribute q = new DocumentQueryAttribute(f.toString());
				totalQuery = DocumentQuery.andQuery(totalQuery, q);
			}else throw new RuntimeException("unhandled "+f.getClass());
		}
		
		

		totalQuery = DocumentQuery.andQuery(totalQuery, wDateRange.getQuery());
		totalQuery = DocumentQuery.andQuery(totalQuery, wDocState.getQuery());

		{
			String title = tfTitle.text();
			// Empty text adds no term. Text is not trimmed, so a title of only spaces still adds a
			// title term.
			if(!title.equals("")){
				DocumentQueryTitle q = new DocumentQueryTitle(title);
				totalQuery = DocumentQuery.andQuery(totalQuery, q);
			}				
		}
		{
			String content = tfContent.text();
			if(!content.equals("")){
				DocumentQueryTextcontent q = new DocumentQueryTextcontent(content);
				totalQuery = DocumentQuery.andQuery(totalQuery, q);
			}				
		}
		return totalQuery;
	}
	
	/**
	 * Sends the current query to the listener each time any filter control changes.
	 */
	private void actionSearch() {
		listener.searchParametersChanged(getQuery());
	}

	
	/**
	 * Filter on the signed state of documents
	 *
	 */
	public class DocStatus extends QComboBox{
		/**
		 * The order of the items fixes the index mapping in getQuery: 0 any, 1 unsigned, 2 signed,
		 * 3 witnessed. The two must be changed together.
		 */
		public DocStatus() {
			super();
			this.addItem(tr("Any state"));
			this.addItem(tr("Unsigned"));
			this.addItem(tr("Signed"));
			this.addItem(tr("Witnessed"));
			// Changing the selection reruns the search through the enclosing widget's
			// actionSearch.
			currentIndexChanged.connect(this, "actionClick()");
		}
		public void actionClick() {
			actionSearch();
		}
		public DocumentQuery getQuery() {
			DocumentQuerySignedState state;
			// Index 0 gives null, so no state term is added. Any index outside 0 to 3, including
			// -1 for an empty combo, throws.
			if(this.currentIndex()==0)
				state=null;
			else if(this.currentIndex()==1)
				state = new DocumentQuerySignedState(SignedState.Unsigned);
			else if(this.currentIndex()==2)
				state = new DocumentQuerySignedState(SignedState.Signed);
			else if(this.currentIndex()==3)
				state = new DocumentQuerySignedState(SignedState.Witnessed);
			else throw new RuntimeException("Internal error");
			return state;
		}
	}

	
	/**
	 * Events other than ClientEventProfilesChanged are ignored. The menu rebuild is queued with
	 * invokeLater instead of being run in this call.
	 */
	@Override
	public void clientEvent(ClientEvent e) {
		if(e instanceof ClientEventProfilesChanged)
			QApplication.invokeLater(new Runnable(){
				public void run() {
					updateFavouritesMenu();
				}
			});//GUI modifications must be invoked from the GUI thread
	}
}
