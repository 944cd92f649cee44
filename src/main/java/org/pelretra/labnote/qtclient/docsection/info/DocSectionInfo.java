/*
 * Shows one document's metadata in an editable panel and writes edits back into the same
 * DocumentInfo object. The constructor copies the info fields into line edits, a template checkbox
 * and four DocUserAttrSet widgets for groups, projects, tags and key/value attributes. It lays
 * them out as label/field rows and then clears every modified flag. The four AttrSource callbacks
 * tie each set's Add menu to the current user's profile favourites of the matching type, and save
 * that profile when an item is added to it. isModified() reports any edit since the last
 * setNotModified(), and saveToObject() copies the widget state back into info.
 */
package org.pelretra.labnote.qtclient.docsection.info;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QSizePolicy;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.docsection.info.DocUserAttrSet.AttrSource;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DocSectionInfo extends QGroupBox
{

        private QLineEdit fDocumentID = new QLineEdit();
        private QLineEdit fTitle = new QLineEdit();
        private QLineEdit fAuthor = new QLineEdit();
        private QLineEdit fDateCreate = new QLineEdit();
        private QCheckBox cbIsTemplate = new QCheckBox();
        /**
         * Set by textModified() when the title or checkbox changes; the attribute sets keep their
         * own flags, which isModified() ORs in.
         */
        private boolean isModified = false;
        /**
         * The object shown here; saveToObject() changes it in place rather than building a new
         * one.
         */
        private DocumentInfo info;
        private Client client;


        private DocUserAttrSet<GroupID> attrGroup;
        private DocUserAttrSet<ProjectID> attrProjects;
        private DocUserAttrSet<TagID> attrTags;
        private DocUserAttrSet<AttributeID> attrAttr;

        public DocSectionInfo(Client client, final DocumentInfo info) {
                setTitle("");
                this.info = info;
                this.client = client;

                // The title and the template checkbox feed the panel's own modified flag; the
                // read-only fields never change.
                fTitle.textChanged.connect(this, "textModified()");
                cbIsTemplate.toggled.connect(this, "textModified()");

                // Groups, projects and tags take plain items, so the second argument is false;
                // only attrAttr below passes true, so each of its entries carries a value. Each
                // source offers the current profile's favourites of its own ID type, or an empty
                // set when no profile is selected, in which case the Add menu holds only its edit
                // entry.
                attrGroup = new DocUserAttrSet<GroupID>(client, false, new AttrSource<GroupID>()
                {
                        @Override
                        public Set<GroupID> getAvailableOptions()
                        {
                                AuthorProfile ai = getAuthor();
                                // The result is a fresh HashSet, separate from the profile's own
                                // collection.
                                return (ai != null) ? new HashSet<GroupID>(getAuthor().getFavourites(GroupID.class)) : new HashSet<GroupID>();
                        }

                        @Override
                        public void addToProfile(GroupID e)
                        {
                                // Without a current profile the request is dropped silently;
                                // otherwise the favourite is added and the whole profile is stored
                                // through the client.
                                AuthorProfile ai = getAuthor();
                                if (ai != null)
                                {
                                        ai.addFavourite(e);
                                        storeProfile(ai);
                                }
                        }
                });

                attrProjects = new DocUserAttrSet<ProjectID>(client, false, new AttrSource<ProjectID>()
                {
                        @Override
                        public Set<ProjectID> getAvailableOptions()
                        {
                                AuthorProfile ai = getAuthor();
                                return (ai != null) ? new HashSet<ProjectID>(ai.getFavourites(ProjectID.class)) : new HashSet<ProjectID>();
                        }

                        @Override
                        public void addToProfile(ProjectID e)
                        {
                                AuthorProfile ai = getAuthor();
                                if (ai != null)
                                {
                                        ai.addFavourite(e);
                                        storeProfile(ai);
                                }
                        }
                });

                attrTags = new DocUserAttrSet<TagID>(client, false, new AttrSource<TagID>()
                {
                        @Override
                        public Set<TagID> getAvailableOptions()
                        {
                                AuthorProfile ai = getAuthor();
                                return (ai != null) ? new HashSet<TagID>(ai.getFavourites(TagID.class)) : new HashSet<TagID>();
                        }

                        @Override
                        public void addToProfile(TagID e)
                        {
                                AuthorProfile ai = getAuthor();
                                if (ai != null)
                                {
                                        ai.addFavourite(e);
                                        storeProfile(ai);
                                }
                        }
                });

                // Passing true makes this set prompt for a value on each added item and show it as
                // key=value; it is filled with setKeyValues and read back with getKeyValues.
                attrAttr = new DocUserAttrSet<AttributeID>(client, true, new AttrSource<AttributeID>()
                {
                        @Override
                        public Set<AttributeID> getAvailableOptions()
                        {
                                AuthorProfile ai = getAuthor();
                                return (ai != null) ? new HashSet<AttributeID>(ai.getFavourites(AttributeID.class)) : new HashSet<AttributeID>();
                        }

                        @Override
                        public void addToProfile(AttributeID e)
                        {
                                AuthorProfile ai = getAuthor();
                                if (ai != null)
                                {
                                        ai.addFavourite(e);
                                        storeProfile(ai);
                                }
                        }
                });


                {
                        // setText on fTitle emits textChanged and so sets isModified, and
                        // setChecked may emit toggled; the setNotModified() call at the end clears
                        // both.
                        fDocumentID.setText(info.documentID.toString());
                        fTitle.setText(info.title);
                        fAuthor.setText(info.author.toString());
                        fDateCreate.setText(QTutil.formatDateTime(info.dateCreate));

                        // setValues replaces each set's items but leaves its isModified flag as it
                        // was.
                        attrGroup.setValues(info.group);
                        attrProjects.setValues(info.projects);
                        attrTags.setValues(info.tags);
                        // Attributes go in as a map so each key keeps its value.
                        attrAttr.setKeyValues(info.attributes);

                        cbIsTemplate.setChecked(info.isTemplate);
                }

                QGridLayout vlayout = new QGridLayout();
                // Each row puts the label at column 0 and the field at column 1, and row++ on the
                // field advances only after both are placed: Document ID lands in row 0 and Title
                // in row 8.
                int row = 0;

                vlayout.addWidget(new QLabel(tr("Document ID") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(fDocumentID, row++, 1);

                vlayout.addWidget(new QLabel(tr("Date of creation") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(fDateCreate, row++, 1);


                vlayout.addWidget(new QLabel(tr("Author") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(fAuthor, row++, 1);

                vlayout.addWidget(new QLabel(tr("Groups") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(attrGroup, row++, 1);

                vlayout.addWidget(new QLabel(tr("Projects") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(attrProjects, row++, 1);

                vlayout.addWidget(new QLabel(tr("Tags") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(attrTags, row++, 1);

                vlayout.addWidget(new QLabel(tr("Attributes") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(attrAttr, row++, 1);

                vlayout.addWidget(new QLabel(tr("This is a template") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(cbIsTemplate, row++, 1);

                vlayout.addWidget(new QLabel(tr("Title") + ": "), row, 0, Qt.AlignmentFlag.AlignRight);
                vlayout.addWidget(fTitle, row++, 1);

                vlayout.setSpacing(0);

                this.setLayout(vlayout);
                setObjectName("docsection");
                this.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
                // These three are display-only, yet saveToObject() still parses their text back
                // into info.
                fDocumentID.setReadOnly(true);
                fAuthor.setReadOnly(true);
                fDateCreate.setReadOnly(true);
                // Must stay last: populating the fields above can set flags that would otherwise
                // report an unedited document as modified.
                setNotModified();
        }



        /**
         * The group, project, tag and attribute sets all count toward the modified state.
         */
        public boolean isModified() {
                return isModified | attrGroup.isModified | attrProjects.isModified | attrTags.isModified | attrAttr.isModified;
        }

        /**
         * Slot connected by its signature string in the constructor, so renaming it breaks both
         * connections without a compile error.
         */
        public void textModified() {
                isModified = true;
        }


        /**
         * The title is the only free-text field, so it takes the focus.
         */
        public void giveFocus() {
                fTitle.setFocus();
        }


        /**
         * Each collection in info is cleared and refilled in place, so those collections must be
         * mutable, and anything else holding them sees the new contents. Document ID and author
         * are rebuilt by parsing the text of their read-only fields, which holds what the
         * constructor wrote there.
         */
        public void saveToObject() {

                info.group.clear();
                info.group.addAll(attrGroup.getValues());

                info.projects.clear();
                info.projects.addAll(attrProjects.getValues());

                info.tags.clear();
                info.tags.addAll(attrTags.getValues());

                info.attributes.clear();
                // putAll copies the entries out of the read-only view into info's own map.
                info.attributes.putAll(attrAttr.getKeyValues());


                info.documentID = new DocumentID(fDocumentID.text());
                info.title = fTitle.text();
                info.author = AuthorID.parseID(fAuthor.text());

                // Only a fully checked box counts as a template.
                info.isTemplate = cbIsTemplate.checkState() == Qt.CheckState.Checked;
        }

        private AuthorProfile getAuthor()
        {
                // May return null when no profile is selected; the AttrSource callbacks test the
                // result before using it.
                return client.getCurrentUserProfile();
        }

        private void storeProfile(AuthorProfile ai)
        {
                // A failed store is only printed: the favourite already added to the profile
                // object is not taken back, and the caller is not told.
                try
                {
                        client.storeProfile(ai);
                }
                catch (IOException e1)
                {
                        e1.printStackTrace();
                }
        }

        /**
         * Resets the same flags that isModified() reads.
         */
        public void setNotModified() {
                // The sets' flags are public fields, so they are reset directly here.
                isModified = false;

                attrGroup.isModified = false;
                attrProjects.isModified = false;
                attrTags.isModified = false;
                attrAttr.isModified = false;
        }



}
