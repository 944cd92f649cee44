/*
 * Holds one text field for a record-reference search, parsed by the same query parser as the
 * boolean tab. Enter, the button and setQRsearch all emit searched, and parsing waits until
 * getQuery is called. setQRsearch replaces the field text with a formatted record reference and
 * emits at once, so a search runs without user input. A parse error shows a message and yields
 * null.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Single text field for a QR code search
 *
 */
@SuppressWarnings("serial")
public class WidgetDatabaseSearchQR extends QWidget {
    private final QLineEdit    tfSearch = new QLineEdit();

    /**
     * Package-private so that the enclosing tab widget can connect to it.
     */
    Signal0                    searched       = new Signal0();

    private final QPushButton bSearch       =
                                                    new QPushButton(new QIcon(QtLabstoryResource.search),
                                                            tr("Search"));

    public WidgetDatabaseSearchQR() {
        super();
        tfSearch.returnPressed.connect(this, "actionSearch()");
        final QHBoxLayout totalLayout = new QHBoxLayout();
        totalLayout.addWidget(tfSearch);
        totalLayout.addWidget(bSearch);
        totalLayout.setContentsMargins(0, 0, 0, 0);
        totalLayout.setSpacing(0);
        setLayout(totalLayout);
        bSearch.clicked.connect(this, "actionSearch()");
    }

    /**
     * Returns null after showing the parse error, so callers must check before using the query.
     */
    public LimsQuery getQuery() {
        LimsQuery query;
        try {
            query = LimsQueryParser.parse(tfSearch.text());
        } catch (final LimsQueryParser.QueryParseError e) {
            printError(tr("Error in search string: ") + e.getMessage());
            query = null;
        }
        return query;
    }
    
    public void printError(String text) {
        QTutil.printError(this,text);
    }
    
    public void actionSearch() {
        searched.emit();
    }

    /**
     * Overwrites any typed text with p formatted by formatRecRef(true), then emits searched as if
     * Search were clicked; p must not be null.
     */
    public void setQRsearch(RecordRefQR p) {
        tfSearch.setText(p.formatRecRef(true));
        actionSearch();
    }
    
}
