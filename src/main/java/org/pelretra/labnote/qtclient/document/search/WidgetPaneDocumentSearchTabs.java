/*
 * Holds three search tabs (simple, extended and boolean) and returns the query of whichever one is
 * shown.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.gui.QTabWidget;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.query.DocumentQuery;

public class WidgetPaneDocumentSearchTabs extends QTabWidget {

  private WidgetTabAdvancedSearch filterAdvanced;
  private WidgetTabMinimalSearchFilter filterMinimal;
  private WidgetTabExtendedSearchFilter filterExtended;

  public WidgetPaneDocumentSearchTabs(Client client,
      SearchParametersListener listener) {
    filterMinimal = new WidgetTabMinimalSearchFilter(client, listener);
    filterExtended = new WidgetTabExtendedSearchFilter(client, listener);
    filterAdvanced = new WidgetTabAdvancedSearch(client, listener);
    addTab(filterMinimal, null, tr("Search"));
    addTab(filterExtended, null, tr("Extended search"));
    addTab(filterAdvanced, null, tr("Boolean search"));
  }

  public DocumentQuery getQuery() {
    DocumentQuery query;
    // Indexes follow the addTab order above: 0 minimal, 1 extended, 2 boolean, so reordering the
    // tabs means changing these checks. Any other index throws instead of returning null.
    if (currentIndex() == 0) {
      query = filterMinimal.getQuery();
    } else if (currentIndex() == 1) {
      query = filterExtended.getQuery();
    } else if (currentIndex() == 2) {
      query = filterAdvanced.getQuery();
    } else {
      throw new RuntimeException("Undefined index");
    }
    return query;
  }
}
