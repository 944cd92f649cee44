/*
 * Receives each new query from the search widgets and supplies the one currently active.
 */
package org.pelretra.labnote.qtclient.document.search;

import org.pelretra.labnote.client.document.query.DocumentQuery;

public interface SearchParametersListener {
  public void searchParametersChanged(DocumentQuery q);

  public DocumentQuery getCurrentQuery();
}
