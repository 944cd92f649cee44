/*
 * Places the search tabs and the favourites panel side by side, giving both the same client and
 * listener. getQuery reports only the tabs' query, taken from whichever tab is selected.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.query.DocumentQuery;

public class WidgetPaneDocumentSearch extends QWidget {

  private WidgetPaneDocumentSearchTabs tabs;

  public WidgetPaneDocumentSearch(Client client,
      SearchParametersListener listener) {
    tabs = new WidgetPaneDocumentSearchTabs(client, listener);
    WidgetFavourites fav = new WidgetFavourites(client, listener);

    QHBoxLayout lay = new QHBoxLayout();

    lay.setMargin(0);
    lay.setSpacing(0);
    lay.addWidget(tabs);
    lay.addWidget(fav);
    
    setLayout(lay);
  }

  public DocumentQuery getQuery() {
    return tabs.getQuery();
  }
}
