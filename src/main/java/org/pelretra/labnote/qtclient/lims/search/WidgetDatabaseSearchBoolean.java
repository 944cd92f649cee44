/*
 * Holds one text field whose text is parsed into a query only when getQuery is called. Pressing
 * Enter in the field or clicking the button emits searched; a listener of that signal then usually
 * calls getQuery. A parse error shows an error message on this widget and yields a null query.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Single text field for a boolean search
 *
 */
@SuppressWarnings("serial")
public class WidgetDatabaseSearchBoolean extends QWidget {
    private final QLineEdit    tfSearchBoolean = new QLineEdit();

    /**
     * Package-private so that the enclosing tab widget can connect to it.
     */
    Signal0                    searched       = new Signal0();

    private final QPushButton bSearch       =
                                                    new QPushButton(new QIcon(QtLabstoryResource.search),
                                                            tr("Search"));

    public WidgetDatabaseSearchBoolean() {
        super();
        tfSearchBoolean.returnPressed.connect(this, "actionSearch()");
        final QHBoxLayout totalLayout = new QHBoxLayout();
        totalLayout.addWidget(tfSearchBoolean);
        totalLayout.addWidget(bSearch);
        // Zero margins and spacing keep the field and the button flush against each other.
        totalLayout.setContentsMargins(0, 0, 0, 0);
        totalLayout.setSpacing(0);
        setLayout(totalLayout);
        bSearch.clicked.connect(this, "actionSearch()");
    }

    /**
     * Parses the full field text again on each call. On QueryParseError the message is shown
     * through printError and null is returned, so callers must handle a null query.
     */
    public LimsQuery getQuery() {
        LimsQuery query;
        try {
            query = LimsQueryParser.parse(tfSearchBoolean.text());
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

}
