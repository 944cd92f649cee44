/*
 * Holds a document's metadata: its identity, title, author, creation and last-edit times, groups,
 * projects, tags, attributes, template flag and revision status. The copy constructor and
 * newFromTemplate build new instances from existing ones. toTuple and fromTuple convert the
 * classification fields to and from a named TupleFormat tree. Neither the tuple form nor equals
 * covers revstatus or dateLastEdit.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

public class DocumentInfo implements Serializable {
    public static int maxTitleLength = 1000;
    public static int maxAttributeValueLength = 1000;

    public DocumentID documentID;
    public String title;
    public AuthorID author;
    public long dateCreate;
    public Set<GroupID> group;
    public Set<ProjectID> projects;
    public Set<TagID> tags;
    public Map<AttributeID, String> attributes;
    public boolean isTemplate;
    public RevisionStatus revstatus;
    public long dateLastEdit;


    /**
     * The defaults are a placeholder document id and author, the current time as creation time,
     * and zero as last-edit time. The revision status starts at BlobID.ZERO with empty lists and
     * an empty graph. Projects and tags are TreeSets, so they iterate in sorted order. Groups are
     * a HashSet, so group entries come out in hash order.
     */
    public DocumentInfo() {
        documentID = new DocumentID("<no document id>");
        author = new AuthorID("no author", "no author email");
        title = "";
        dateCreate = System.currentTimeMillis();
        group = new HashSet<GroupID>();
        projects = new TreeSet<ProjectID>();
        tags = new TreeSet<TagID>();
        attributes = new HashMap<AttributeID, String>();
        dateLastEdit = 0;

        revstatus = new RevisionStatus(BlobID.ZERO, true, new LinkedList<BlobID>(), new CompressedRevisionGraph(), new LinkedList<AuthorID>());
    }

    /**
     * The four collections are copied into new containers, so adding to or removing from the copy
     * leaves the source unchanged. The ids, author and the elements themselves are shared
     * references.
     */
    public DocumentInfo(DocumentInfo info) {
        documentID=info.documentID;
        title = info.title;
        author = info.author;
        dateCreate = info.dateCreate;
        group = new HashSet<GroupID>();
        group.addAll(info.group);
        projects = new TreeSet<ProjectID>();
        projects.addAll(info.projects);
        tags = new TreeSet<TagID>();
        tags.addAll(info.tags);
        attributes = new HashMap<AttributeID, String>();
        attributes.putAll(info.attributes);
        isTemplate = info.isTemplate;
        dateLastEdit = info.dateLastEdit;

        // The copy refers to the same RevisionStatus object as the source; the status is not
        // copied.
        revstatus = info.revstatus;
    }


    /**
     * Set and map equality compare by content, so a HashSet and a TreeSet holding the same ids
     * count as equal. Two infos that differ only in revstatus or dateLastEdit also compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof DocumentInfo) {
            DocumentInfo o = (DocumentInfo)obj;
            if (documentID.equals(o.documentID) &&
                title.equals(o.title) &&
                author.equals(o.author) &&
                dateCreate == o.dateCreate &&
                group.equals(o.group) &&
                projects.equals(o.projects) &&
                tags.equals(o.tags) &&
                attributes.equals(o.attributes) &&
                isTemplate == o.isTemplate) {
                result = true;
            }
        }
        return result;
    }


    public static DocumentInfo randomInstance() {
        DocumentInfo di = new DocumentInfo();
        di.author = AuthorID.randomInstance();
        di.documentID = DocumentID.randomInstance();
        return di;
    }


    /**
     * Each scalar becomes a name/value child of a root named "documentinfo". Each set element
     * becomes its own repeated child, so two tags give two "tag" children. An "attribute" child
     * carries the key and then the value.
     */
    public TupleFormat toTuple() {
        TupleFormat roote = new TupleFormat("documentinfo");

        roote.addElement(new TupleFormat("documentID", documentID.toString()));
        roote.addElement(new TupleFormat("author", author.toString()));
        roote.addElement(new TupleFormat("title", title));
        roote.addElement(new TupleFormat("dateCreate", dateCreate));
        roote.addElement(new TupleFormat("isTemplate", isTemplate));
        for (GroupID pid : group) {
            roote.addElement(new TupleFormat("group", pid.toString()));
        }
        for (ProjectID pid : projects) {
            roote.addElement(new TupleFormat("project", pid.toString()));
        }
        for (TagID tag : tags) {
            roote.addElement(new TupleFormat("tag", tag.toString()));
        }
        for (AttributeID key : attributes.keySet()) {
            roote.addElement(new TupleFormat("attribute", key.toString(), attributes.get(key)));
        }

        return roote;
    }


    /**
     * Dispatches on each child's first string and silently ignores unknown names. Scalars take the
     * last occurrence. Set entries are added to the existing collections, so reading into a
     * non-empty instance merges the two. A repeated attribute key keeps the last value.
     */
    public void fromTuple(TupleFormat roote) {
        for (TupleFormat tf : roote.iterator(TupleFormat.class)) {
            String ename = tf.getString(0);
            if (ename.equals("documentID")) {
                documentID = new DocumentID(tf.getString(1));
            } else if (ename.equals("author")) {
                author = AuthorID.parseID(tf.getString(1));
            } else if (ename.equals("title")) {
                title = tf.getString(1);
            } else if (ename.equals("dateCreate")) {
                dateCreate = tf.getLong(1);
            } else if (ename.equals("group")) {
                group.add(GroupID.parseID(tf.getString(1)));
            } else if (ename.equals("project")) {
                projects.add(ProjectID.parseID(tf.getString(1)));
            } else if (ename.equals("tag")) {
                tags.add(new TagID(tf.getString(1)));
            } else if (ename.equals("attribute")) {
                attributes.put(AttributeID.parseID(tf.getString(1)), tf.getString(2));
            } else if (ename.equals("isTemplate")) {
                isTemplate = tf.getBoolean(1);
            }
        }
    }


    /**
     * The id, author and other fields come from the profile's new info. Only groups, projects,
     * attributes and tags are added from the template; its title and isTemplate flag are not
     * carried over.
     */
    public static DocumentInfo newFromTemplate(AuthorProfile ai, DocumentInfo oldinfo) {
        DocumentInfo info = ai.createNewDocumentInfo();
        info.group.addAll(oldinfo.group);
        info.projects.addAll(oldinfo.projects);
        info.attributes.putAll(oldinfo.attributes);
        info.tags.addAll(oldinfo.tags);
        return info;
    }
}
