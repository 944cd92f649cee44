/*
 * Shows three query editors as tabs and re-emits each editor's searched signal as its own searched
 * signal. A listener then calls getQuery, which picks the editor by the current tab index. The tab
 * order in the constructor must therefore match the index checks in getQuery. Column updates go
 * only to the regular editor. setQRsearch switches to the QR tab before filling that editor, which
 * then emits at once.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QTabWidget;

import java.io.IOException;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * This class contains the search-related widgets: regular, boolean and QR code search, one per tab.
 * 
 */
@SuppressWarnings("serial")
public class WidgetDatabaseSearch extends QTabWidget {
    private WidgetDatabaseSearchRegular filterRegular;

    private WidgetDatabaseSearchBoolean filterBoolean = new WidgetDatabaseSearchBoolean();

    private WidgetDatabaseSearchQR filterQR;

    /**
     * Carries no query: listeners fetch it through getQuery after the emit.
     */
    public final Signal0 searched   = new Signal0();

    public WidgetDatabaseSearch(LimsTableManager limsManager) {
        super();
        filterRegular = new WidgetDatabaseSearchRegular(limsManager);
        filterQR=new WidgetDatabaseSearchQR();
        // The order of these three calls gives the tabs indices 0, 1 and 2, which getQuery relies
        // on.
        addTab(filterRegular, null, tr("Regular search"));
        addTab(filterBoolean, null, tr("Boolean search"));
        addTab(filterQR, new QIcon(QtLabstoryResource.imgQR), tr("QR code"));
        filterBoolean.searched.connect(this, "actionSearch()");
        filterRegular.searched.connect(this, "actionSearch()");
        filterQR.searched.connect(this, "actionSearch()");
    }

    /**
     * Delegates to the editor of the visible tab. The result can be null when the boolean or QR
     * text fails to parse, because those editors show an error and return null. Any index outside
     * 0 to 2 throws.
     */
    public LimsQuery getQuery() {
        LimsQuery query;
        if (currentIndex() == 0) {
            query = filterRegular.getQuery();
        } else if (currentIndex() == 1) {
            query = filterBoolean.getQuery();
        } else if (currentIndex() == 2) {
            query = filterQR.getQuery();
        } else throw new RuntimeException("Undefined index");
        return query;
    }

    /**
     * These change events leave every search tab as it is.
     */
    public void eventDocumentListChanged() {}

    public void eventNotificationsChanged() {}

    public void eventConnectionChanged(IOException state) {}

    public void eventProfilesChanged() {}

    public void actionSearch() {
        searched.emit();
    }

    /**
     * Only the regular editor uses a column map; the other two tabs build their query from text.
     */
    public void updateAvailableColumns(TreeMap<LimsAttributeReference, LimsAttributeDeclaration> map) {
        filterRegular.updateAvailableColumns(map);
    }

    public void setQRsearch(RecordRefQR p) {
        // Switches to the QR tab before the child emits searched, so a listener reading
        // getQuery() during that emit gets the QR query.
        this.setCurrentIndex(2);
        filterQR.setQRsearch(p);
    }
}
