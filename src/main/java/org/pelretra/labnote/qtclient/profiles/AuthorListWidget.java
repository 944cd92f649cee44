/*
 * Lists authors in a two-column read-only table of name and e-mail. The list is built from the
 * union of locally stored profiles and, when a connection is ready, the server's profile list.
 * Each row keeps its AuthorID under data role 32 in the name column. Callers read the selected
 * rows back with getCurrentlySelectedProfiles, and call updateListOfProfiles to refresh.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 * A widget for viewing AuthorProfiles.
 *
 *
 */
public class AuthorListWidget extends QWidget
{
    private QTableWidget listProfiles;
    private Client client;


    public AuthorListWidget(Client client)
    {
        this.client = client;

        listProfiles=new QTableWidget();
        listProfiles.setColumnCount(2);
        listProfiles.setShowGrid(false);
        listProfiles.setHorizontalHeaderLabels(Arrays.asList(tr("Name"), tr("E-mail")));
        listProfiles.verticalHeader().hide();
        listProfiles.horizontalHeader().setStretchLastSection(true);
        listProfiles.setAlternatingRowColors(true);
        listProfiles.setSortingEnabled(true);
        listProfiles.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);


        QVBoxLayout totalLayout=new QVBoxLayout();
        totalLayout.addWidget(listProfiles);

        this.setLayout(totalLayout);
        updateListOfProfiles();
    }

    /**
     * Call this whenever the list of profiles changes in the Client, to refresh the view.
     */
    public void updateListOfProfiles()
    {
        // All rows are removed before loading, so the list is rebuilt from scratch rather than
        // merged.
        while (listProfiles.rowCount()>0)
        {
            listProfiles.removeRow(0);
        }


        // The TreeSet drops an author found both locally and on the server, and orders rows by
        // AuthorID.
        TreeSet<AuthorID> authors = new TreeSet<AuthorID>();
        try
        {
            for (AuthorProfile e:client.authorStorage.getAllAuthorProfiles())
            {
                authors.add(e.authorID);
            }

            // Server profiles are added only when a connection is ready, so offline the list shows
            // local profiles only.
            if (client.connectionReady())
                authors.addAll(client.conn.getProfileList());
        }

        catch (IOException ex){ex.printStackTrace();}


        // Sorting is off during insertion so each setItem stays on the row just inserted. It is
        // turned back on afterwards whatever its earlier state.
        listProfiles.setSortingEnabled(false);
        for (AuthorID id:authors)
        {
            int row=listProfiles.rowCount();
            listProfiles.insertRow(row);
            listProfiles.setItem(row, 0, new QTableWidgetItem(id.getName()));
            listProfiles.setItem(row, 1, new QTableWidgetItem(id.getEmail()));
            // The AuthorID object is kept on column 0, which getCurrentlySelectedProfiles reads
            // for every selected row.
            listProfiles.item(row,0).setData(32,id);
            listProfiles.item(row,0).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled);
            listProfiles.item(row,1).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled);
        }
        listProfiles.setSortingEnabled(true);
        listProfiles.resizeColumnsToContents();

    }

    /**
     * Returns the currently selected profiles from {@link #listProfiles}.
     * @return the AuthorIDs.
     */
    public Collection<AuthorID> getCurrentlySelectedProfiles()
    {
        // selectedItems returns both cells of each selected row, and the set keeps one AuthorID
        // per row.
        Set<AuthorID> rows=new HashSet<AuthorID>();
        for (QTableWidgetItem i:listProfiles.selectedItems())
        {
            rows.add((AuthorID) listProfiles.item(i.row(), 0).data(32));
        }
        return rows;
    }

}
