/*
 * Provides a compact search panel: one text box matched against both content and title, an
 * optional from and to date each switched on by its own checkbox, and checkboxes that limit
 * results to the user's own documents or to templates. Every control change calls actionSearch,
 * which syncs the enabled state of the date fields, rebuilds the query with getQuery, stores it in
 * lastQuery and passes it to the listener. Clear resets the controls and searches once. The widget
 * registers with the client when built and unregisters when closed, but ignores the events it
 * receives.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDateEdit;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Calendar;
import java.util.Date;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.client.document.query.DocumentQueryIsTemplate;
import org.pelretra.labnote.client.document.query.DocumentQueryTextcontent;
import org.pelretra.labnote.client.document.query.DocumentQueryTitle;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class WidgetTabMinimalSearchFilter extends QFrame implements ClientEventListener{
	private QLineEdit tfContent = new QLineEdit();
	private QDateEdit dateFrom = new QDateEdit();
	private QCheckBox dateFromEnable = new QCheckBox(tr("From: "));
	private QDateEdit dateTo = new QDateEdit();
	private QCheckBox dateToEnable = new QCheckBox(tr("To: "));
	
	private QCheckBox cbOnlyMine = new QCheckBox(tr("Only my own documents"));
	private QCheckBox cbOnlyTemplates = new QCheckBox(tr("Only templates"));
	private QPushButton bClear = new QPushButton(tr("Clear"));
	
	/**
	 * Holds the query last sent to the listener; it stays null until the first search.
	 */
	private DocumentQuery lastQuery=null;
	
	private final Client client;
	private final SearchParametersListener listener;
	
	public WidgetTabMinimalSearchFilter(Client client,SearchParametersListener listener){
		this.client=client;
		this.listener=listener;
		
		QHBoxLayout layoutEtc = new QHBoxLayout();
		layoutEtc.addWidget(cbOnlyMine);
		layoutEtc.addWidget(cbOnlyTemplates);
		layoutEtc.addStretch();
		layoutEtc.setSpacing(2);

		QHBoxLayout layoutTime = new QHBoxLayout();
		layoutTime.addWidget(dateFromEnable);
		layoutTime.addWidget(dateFrom);
		layoutTime.addWidget(dateToEnable);
		layoutTime.addWidget(dateTo);
		layoutTime.addStretch();
		layoutTime.setSpacing(2);
		
		QHBoxLayout layoutTF = new QHBoxLayout();
		layoutTF.addWidget(tfContent);
		layoutTF.addWidget(bClear);
		layoutTF.setSpacing(2);
		
		QVBoxLayout layoutSearch = new QVBoxLayout();
		layoutSearch.addLayout(layoutTF);
		layoutSearch.addLayout(layoutTime);
		layoutSearch.addLayout(layoutEtc);
		layoutSearch.setSpacing(2);
		layoutSearch.setMargin(0);
		
		this.setLayout(layoutSearch);
		
		//Defaults
		Calendar calendar = Calendar.getInstance();
		// Both dates default to today, but they stay disabled because their checkboxes start
		// unchecked; handleEnabled applies this below.
		QDate qdate = QTutil.convertToQDate(calendar);
		dateFrom.setDate(qdate);
		dateTo.setDate(qdate);
		cbOnlyMine.setChecked(true);

		//Actions
		tfContent.returnPressed.connect(this,"actionSearch()");
		// Signals are connected only after the defaults are set, so the setDate and setChecked
		// calls above start no search. The constructor itself never searches.
		dateFromEnable.clicked.connect(this,"actionSearch()");
		dateToEnable.clicked.connect(this,"actionSearch()");
		dateFrom.dateChanged.connect(this,"actionSearch()");
		dateTo.dateChanged.connect(this,"actionSearch()");
		cbOnlyMine.clicked.connect(this,"actionSearch()");
		cbOnlyTemplates.clicked.connect(this,"actionSearch()");
		bClear.clicked.connect(this,"actionClear()");
		
		handleEnabled();
		
		client.registerDocumentListListener(this);
	}
	
	private void handleEnabled(){
		dateFrom.setEnabled(dateFromEnable.isChecked());
		dateTo.setEnabled(dateToEnable.isChecked());
	}
	
	/**
	 * Returns a date query only when at least one end is enabled, and null when neither is. A
	 * disabled end is passed as null, leaving that side open; with only From ticked, the result is
	 * DocumentQueryDate(from, null).
	 */
	private DocumentQuery getTimeQuery(){
		DocumentQueryDate date=null;
		Date from = null;
		Date to = null;
		if(dateFromEnable.isChecked())
			from = QTutil.convertToJavaDate(dateFrom.date(),null);
		if(dateToEnable.isChecked())
			to = QTutil.convertToJavaDate(dateTo.date(),null);
		
		if(from!=null || to!=null)
			date=new DocumentQueryDate(from,to);
		
		return date;
	}
	
	/**
	 * ANDs the terms onto a null start. "Only mine" uses the current profile's authorID, or a
	 * placeholder AuthorID when there is no profile.
	 */
	public DocumentQuery getQuery() {
		DocumentQuery totalQuery=null;
		
		if(cbOnlyMine.isChecked()) {
			AuthorID id = new AuthorID("noname", "noemail@nohost.com");			
			if(client.getCurrentUserProfile()!=null) id=client.getCurrentUserProfile().authorID;
			totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryAuthor(id.toString()));
		}
		
		if(cbOnlyTemplates.isChecked())
			totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryIsTemplate());
		
		{
			DocumentQuery qd=getTimeQuery();
			if(qd!=null)
				totalQuery = DocumentQuery.andQuery(totalQuery, qd);
		}
		

		{
			String content = tfContent.text();
			// Non-empty text matches either content or title through an OR, and that OR is ANDed
			// with the other terms.
			if(!content.equals("")){
				DocumentQueryTextcontent q = new DocumentQueryTextcontent(content);
				DocumentQueryTitle titleQuery = new DocumentQueryTitle(content);
				totalQuery = DocumentQuery.andQuery(totalQuery,DocumentQuery.orQuery(q, titleQuery));
			}				
		}

		return totalQuery;
	}
	
	
	//Update the query and trigger search-function
	public void actionSearch() {
		// Runs before the query is built, so ticking a date checkbox also enables or disables its
		// date field.
		handleEnabled();
		lastQuery = getQuery();
		listener.searchParametersChanged(lastQuery);
	}
	
	/**
	 * setChecked and setText do not emit clicked or returnPressed, so the reset starts no searches
	 * of its own. Only the final actionSearch runs, with just "my own documents" active.
	 */
	public void actionClear() {
		dateFromEnable.setChecked(false);
		dateToEnable.setChecked(false);
		cbOnlyMine.setChecked(true);
		cbOnlyTemplates.setChecked(false);
		tfContent.setText("");
		
		actionSearch();
	}      

	  //Stop listening to the client as the window is closed
	  @Override
	  protected void closeEvent(QCloseEvent event) {
		  super.closeEvent(event);
		  // Unregisters on close so the client stops delivering events to this widget.
		  client.unregisterDocumentListListener(this);
	  }

	@Override
	public void clientEvent(ClientEvent event) {
		//Do nothing
	}
}
