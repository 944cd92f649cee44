/*
 * Shows the current user's saved search bookmarks as a row of buttons and lets the user save the
 * listener's current query as a new one. Each FavouriteWidget either runs its bookmark's query
 * through the listener or removes the bookmark from the profile. layoutFavourites rebuilds the row
 * at construction and whenever the client reports a profile change. The constructor registers the
 * frame for client events, and closing the frame unregisters it.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.ArrayList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetFavourites extends QFrame implements ClientEventListener {

  private final QIcon iconRemove = new QIcon(QtLabstoryResource.remove);

  /**
   * One bookmark: a flat text button named after the bookmark with the pretty-printed query as
   * tooltip, plus an icon button that removes it.
   */
  private class FavouriteWidget extends QWidget {
    private DocumentQueryBookmark sq;

    /**
     * Runs the bookmark's stored query as if the user had just built it, passing it to the
     * listener.
     */
    public void actionSearch() {
      lastQuery = sq.query;
      listener.searchParametersChanged(lastQuery);
    }

    public void actionRemove() {
      // Without a current profile nothing is removed; the widget itself stays in the row until
      // layoutFavourites runs again.
      AuthorProfile prof = client.getCurrentUserProfile();
      if (prof != null) {
        prof.removeFavourite(sq);
        client.storeClientConfig();
      }
    }

    public FavouriteWidget(DocumentQueryBookmark sq) {
      this.sq = sq;

      QPushButton bSearch = new QPushButton(sq.name);
      QPushButton bRemove = new QPushButton(iconRemove, "");

      bSearch.setToolTip(sq.query.prettyPrint());
      bRemove.setToolTip(tr("Remove favourite"));

      bSearch.setSizePolicy(QSizePolicy.Policy.Minimum,
          QSizePolicy.Policy.Minimum);
      bRemove.setSizePolicy(QSizePolicy.Policy.Minimum,
          QSizePolicy.Policy.Minimum);

      bSearch.clicked.connect(this, "actionSearch()");
      bRemove.clicked.connect(this, "actionRemove()");

      QHBoxLayout layout = new QHBoxLayout();
      layout.addWidget(bSearch);
      layout.addWidget(bRemove);
      setLayout(layout);

      layout.setMargin(2);
      layout.setSpacing(0);

      bSearch.setObjectName("favouritesearchbutton");
      bRemove.setObjectName("removefavouritebutton");
      // The selectors match the object names set just above, so the flat blue style reaches only
      // these two buttons.
      this.setStyleSheet("QPushButton#favouritesearchbutton {   border: 0px;   color: blue;  font: 10pt;  padding: 0px }"
          + "QPushButton#removefavouritebutton {   border: 0px;   padding: 0px }");

    }

  }

  private final Client client;
  private final SearchParametersListener listener;

  private QPushButton bStore = new QPushButton(new QIcon(
      QtLabstoryResource.save), tr("Store current search"));

  private DocumentQuery lastQuery = null;
  private ArrayList<FavouriteWidget> favouriteWidgets = new ArrayList<FavouriteWidget>();
  /**
   * Horizontal row holding the FavouriteWidgets; layoutFavourites empties and refills it.
   */
  private QHBoxLayout layoutFavourites = new QHBoxLayout();

  public WidgetFavourites(Client client, SearchParametersListener listener) {
    this.client = client;
    this.listener = listener;

    QHBoxLayout lhorStoreFavourites = new QHBoxLayout();
    lhorStoreFavourites.addStretch();
    lhorStoreFavourites.addWidget(bStore);

    QHBoxLayout lhorFavourites = new QHBoxLayout();
    lhorFavourites.addLayout(layoutFavourites);
    lhorFavourites.addStretch();
    layoutFavourites.setSpacing(10);

    // From here to the end of the constructor this name means the local vertical layout, not the
    // field; the field is already nested inside lhorFavourites above.
    QVBoxLayout layoutFavourites = new QVBoxLayout();
    layoutFavourites.addLayout(lhorFavourites);
    layoutFavourites.addStretch();
    layoutFavourites.addLayout(lhorStoreFavourites);
    layoutFavourites.setSpacing(2);
    layoutFavourites.setMargin(0);

    QGroupBox groupFavourites = new QGroupBox();

    groupFavourites.setTitle("Favourites");
    groupFavourites.setLayout(layoutFavourites);

    QVBoxLayout layout = new QVBoxLayout();
    layout.addWidget(groupFavourites);

    setLayout(layout);

    bStore.clicked.connect(this, "actionStoreFavourite()");

    layoutFavourites();

    client.registerDocumentListListener(this);

  }

  private void layoutFavourites() {
    // Old buttons are hidden first so they vanish at once, then queued for disposal instead of
    // being deleted inside this call.
    for (FavouriteWidget l : favouriteWidgets) {
      l.setVisible(false);
      layoutFavourites.removeWidget(l);
      l.disposeLater();
    }
    favouriteWidgets.clear();

    AuthorProfile prof = client.getCurrentUserProfile();
    // With no current user profile the row is left empty.
    if (prof == null)
      return;
    for(DocumentQueryBookmark sq:prof.getFavourites(DocumentQueryBookmark.class)) {
      FavouriteWidget l = new FavouriteWidget(sq);
      favouriteWidgets.add(l);
      layoutFavourites.addWidget(l);      
    }
    
  }

  public void actionStoreFavourite() {
    // The listener's active query is what gets stored; null means no filter is set, which is
    // reported as an error.
    DocumentQuery q = listener.getCurrentQuery();
    if (q == null) {
      QMessageBox.critical(this, QtProgramInfo.programName,
          tr("No filter has been set"));
    } else {
      AuthorProfile prof = client.getCurrentUserProfile();
      if (QTutil.checkAuthorSelected(client, this)) {
        String text = QInputDialog.getText(this, QtProgramInfo.programName,
            tr("Name of favourite:"));
        // A cancelled dialog or an empty name stores nothing.
        if (text != null && !text.equals("")) {
          try {
            prof.addFavourite(new DocumentQueryBookmark(text, q));
            // If saving fails the exception is only printed: the bookmark was already added to
            // prof before storeProfile ran, and the user sees no message.
            client.storeProfile(prof);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  protected void closeEvent(QCloseEvent event) {
    super.closeEvent(event);
    // Stops client events from reaching this frame once it is closed.
    client.unregisterDocumentListListener(this);
  }

  @Override
  public void clientEvent(ClientEvent event) {
    if (event instanceof ClientEventProfilesChanged) {
      // rebuild on the GUI thread
      QApplication.invokeLater(new Runnable() {
        @Override
        public void run() {
          layoutFavourites();
        }
      });

    }
  }

}
