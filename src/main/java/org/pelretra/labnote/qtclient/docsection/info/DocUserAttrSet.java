/*
 * Edits a small collection of items of type E, shown as a row of buttons with one button per
 * chosen item, followed by an Add button. The Add button's menu lists the options an AttrSource
 * supplies, sorted, plus an entry that opens the profile attributes window. Picking an option
 * appends it; in value mode the widget first asks for a string, which it stores in keyvalue. Each
 * item button carries its own menu to set its value, remove it, or add it to the user's profile
 * through the source. Adding, removing or revaluing an item sets the public isModified flag, and
 * while shown the widget listens to client events so that profile changes rebuild the Add menu.
 */
package org.pelretra.labnote.qtclient.docsection.info;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHideEvent;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.profiles.UserAttributesWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DocUserAttrSet<E> extends QWidget implements ClientEventListener
{

        /**
         * Callback that supplies the Add menu's options and handles Add to my profile; buildMenu()
         * calls getAvailableOptions() on every rebuild.
         */
        public interface AttrSource<E>
        {
                public void addToProfile(E e);

                public Set<E> getAvailableOptions();
        }


        /**
         * Chosen items in the order added; the add action skips items already present, but
         * setValues and setKeyValues copy their input as given.
         */
        private LinkedList<E> attrs = new LinkedList<E>(); //TODO: why not a set?
        private QPushButton bAdd = new QPushButton(tr("Add"));
        private QHBoxLayout layout = new QHBoxLayout();
        /**
         * Value per item; items added outside value mode get an empty string.
         */
        private HashMap<E, String> keyvalue = new HashMap<E, String>();


        /**
         * Set only by user actions in this widget, not by setValues or setKeyValues;
         * DocSectionInfo reads and clears it directly.
         */
        public boolean isModified = false;
        /**
         * Fixed by the constructor's v argument; when true, items carry values, get a Set value
         * action and show as key=value.
         */
        public boolean hasValue = false;

        private Client client;
        private AttrSource<E> source;



        public DocUserAttrSet(Client client, boolean v, AttrSource<E> source)
        {
                this.client = client;
                this.source = source;
                this.hasValue = v;

                bAdd.setObjectName("userattrbutton");

                // The inner layout holds the item buttons and is refilled by updateContent(); the
                // stretch pushes Add to the right end.
                QHBoxLayout layout2 = new QHBoxLayout();
                layout2.addLayout(layout);
                layout2.addStretch();
                layout2.addWidget(bAdd);
                this.setLayout(layout2);
                layout2.setSpacing(0);
                layout2.setMargin(0);

                // Both rely on source and layout being set above, and buildMenu queries the source
                // right away.
                buildMenu();
                updateContent();

                // Registration keeps this widget referenced by the client until it is hidden, as
                // when its document window closes.
                client.registerDocumentListListener(this);
        }

        @Override
        protected void hideEvent(QHideEvent e)
        {
                // No menu rebuilds happen while the widget is hidden.
                client.unregisterDocumentListListener(this);
        }

        /**
         * Listens again once shown, registered once, and rebuilds the menu for the profile
         * changes missed while hidden.
         */
        @Override
        protected void showEvent(QShowEvent e)
        {
                client.unregisterDocumentListListener(this);
                client.registerDocumentListListener(this);
                buildMenu();
        }

        public void actionMenu()
        {
                QMessageBox.information(this, QtProgramInfo.programName, tr("Before adding anything, you must set up favourites for your author profile"));
        }

        public void buildMenu()
        {
                QMenu mAdd = new QMenu();
                // A TreeSet without a comparator sorts by natural order, so E must be Comparable
                // or adding throws ClassCastException; it also drops duplicate options.
                TreeSet<E> sortedset = new TreeSet<E>();
                sortedset.addAll(source.getAvailableOptions());

                for (final E e : sortedset)
                {
                        String text = e.toString();
                        QAction a = new QAction(text, mAdd)
                        {
                                // Slot connected by name below. An item already present is
                                // ignored. In value mode a cancelled dialog (null) aborts before
                                // anything changes, while an empty string is accepted and stored.
                                public void add()
                                {
                                        if (!attrs.contains(e))
                                        {
                                                String value = "";
                                                if (hasValue)
                                                {
                                                        value = QInputDialog.getText(DocUserAttrSet.this, QtProgramInfo.programName, tr("Value"));
                                                        if (value == null)
                                                        {
                                                                return;
                                                        }
                                                }

                                                attrs.add(e);
                                                // Outside value mode the value stays empty, so every
                                                // item added here still has an entry in keyvalue.
                                                keyvalue.put(e, value);

                                                updateContent();
                                                isModified = true;
                                        }
                                }
                        };
                        a.triggered.connect(a, "add()");
                        mAdd.addAction(a);
                }

                // This entry is always appended, so the menu is never empty even with no options;
                // it opens the profile window only if QTutil.checkAuthorSelected approves.
                QAction a = new QAction("<" + tr("Edit options") + ">", mAdd)
                {
                        public void add()
                        {
                                if (QTutil.checkAuthorSelected(client, DocUserAttrSet.this))
                                {
                                        new UserAttributesWindow(client, client.getCurrentUserProfile().authorID, null).show();
                                }
                        }
                };
                a.triggered.connect(a, "add()");
                mAdd.addAction(a);

                // Setting a new menu on each rebuild replaces the old option list on the button.
                bAdd.setMenu(mAdd);
                // This reads authorID only when a current user profile is selected.
                if (client.getCurrentUserProfile() != null)
                {
                        System.out.println("--- menu changed, prof: " + client.getCurrentUserProfile().authorID);
                }
        }


        public void updateContent()
        {
                // Old item buttons are only scheduled for deletion with disposeLater before the
                // new ones are added.
                for (int i = 0; i < layout.count(); i++)
                {
                        QWidget w = layout.itemAt(i).widget();
                        if (w != null) //if it's Layout and not Widget, method widget() returns null
                        {
                                w.disposeLater();
                        }
                }

                for (final E e : attrs)
                {
                        // Each item gets its own menu whose slots capture e; the slot names must
                        // match the connect strings below.
                        QMenu menu = new QMenu()
                        {
                                public void actionRemove()
                                {
                                        // Removing an item sets isModified, so a removal alone
                                        // is reported.
                                        attrs.remove(e);
                                        keyvalue.remove(e);
                                        updateContent();
                                        isModified = true;
                                }

                                public void actionAddToMe()
                                {
                                        source.addToProfile(e);
                                }

                                public void actionSetValue()
                                {
                                        // A cancelled or empty entry keeps the old value, so this
                                        // action cannot clear a value.
                                        String value = QInputDialog.getText(DocUserAttrSet.this, QtProgramInfo.programName, tr("Value"));
                                        if (value != null && !value.equals(""))
                                        {
                                                keyvalue.put(e, value);
                                                updateContent();
                                                isModified = true;
                                        }
                                }
                        };

                        if (hasValue)
                        {
                                QAction aSetValue = menu.addAction(tr("Set value"));
                                aSetValue.triggered.connect(menu, "actionSetValue()");
                        }

                        QAction aRemove = menu.addAction(tr("Remove"));
                        QAction aAddToMe = menu.addAction(tr("Add to my profile"));
                        aRemove.triggered.connect(menu, "actionRemove()");
                        aAddToMe.triggered.connect(menu, "actionAddToMe()");

                        // Label example: item pH with value 7 shows as pH=7.
                        String text = e.toString();

                        if (hasValue)
                        {
                                text += "=" + keyvalue.get(e);
                        }

                        QPushButton b = new QPushButton(text);
                        b.setObjectName("userattrbutton");
                        b.setMenu(menu);

                        layout.addWidget(b);
                }
        }


        public Collection<E> getValues()
        {
                // Returns a copy in insertion order, so callers may keep or change it freely.
                return new LinkedList<E>(attrs);
        }

        public void setValues(Collection<E> list)
        {
                // Replaces the items without touching keyvalue or isModified.
                attrs.clear();
                attrs.addAll(list);
                updateContent();
        }

        public void setKeyValues(Map<E, String> m)
        {
                // Item order follows the map's key iteration order; keyvalue is merged with
                // putAll, not cleared first, so earlier entries for other keys remain.
                attrs.clear();
                attrs.addAll(m.keySet());
                keyvalue.putAll(m);

                updateContent();
        }

        public Map<E, String> getKeyValues()
        {
                // A read-only view of the live map, not a snapshot, so later edits here show
                // through it.
                return Collections.unmodifiableMap(keyvalue);
        }

        @Override
        public void clientEvent(ClientEvent e)
        {
                // Only profile changes matter here, since they can change what source offers.
                if (e instanceof ClientEventProfilesChanged)
                {
                        buildMenu();
                }
        }


}
