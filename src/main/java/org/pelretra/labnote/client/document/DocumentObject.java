package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * This class is a generic interface of a document object. Users who implement new objects should subclass an existing type or implement one from scratch.<br>
 * <br>
 * Every document object type is registered by name in a map of types.<br>
 */
public abstract class DocumentObject implements Serializable {
    /**
     * One map shared by all instances, keyed by type name. Registering a name again replaces the
     * earlier class.
     */
    private static Map<String, Class<? extends DocumentObject>> types = new HashMap<String, Class<? extends DocumentObject>>();

    public boolean isSigned;
    public TupleFormat originalData;
    public long objectMergeID;
    public String name;

    public boolean getIsSigned() { return isSigned; }

    /**
     * The creation time serves as the merge id, so two objects created in the same millisecond get
     * the same id.
     */
    public DocumentObject() {
        objectMergeID = System.currentTimeMillis();
        name = "";
    }


    public static void registerType(String type, Class<? extends DocumentObject> cl) {
        types.put(type, cl);
    }

    public static Set<String> getTypeNames() {
        return Collections.unmodifiableSet(types.keySet());
    }

    private static Class<? extends DocumentObject> getClassForType(String type) {
        return types.get(type);
    }

    // unregistered types are wrapped in a DocumentObjectUnknown
    public static DocumentObject getClassInstanceForType(String type) {
        DocumentObject object;
        try {
            Class<? extends DocumentObject> cl = getClassForType(type);
            if (cl == null) {
                DocumentObjectUnknown unknown = new DocumentObjectUnknown();
                object = unknown;
                unknown.type = type;
            } else {
                object = (DocumentObject) cl.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to instanciate type " + type);
        }

        return object;
    }


    /**
     * Reverse lookup by class identity. Returns null if the class is not registered. If a class is
     * registered under several names, the one found first in the map's order is returned.
     */
    public static String getTypeForClass(Class<? extends DocumentObject> cl) {
        String k;
        k = null;
        for (Iterator<String> iterator = types.keySet().iterator(); iterator.hasNext();) {
            k = (String) iterator.next();
            if (types.get(k) == cl) {
                break;
            }
            k = null;
        }
        return k;
    }


    /**
     * add a file to the document as an external file
     * @param document the document to add to
     * @param toCopy sourcefile to copy
     * @param deleteLater the file must be deleted later
     * @return the id of the new blob
     */
    protected BlobID allocateFile(LabstoryDocument document, File toCopy, boolean deleteLater) {
        if (document == null) {
            throw new RuntimeException("Document is null");
        }
        try {
            DocumentBinaryBlob blob = DocumentBinaryBlob.create(toCopy, deleteLater);
            BlobID id = blob.getID();
            document.setObjectBlob(id, blob);
            return id;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }


    public abstract DocumentObjectMerger<? extends DocumentObject> getMerger();
    public abstract void toTuple(TupleFormat tuple);
    public abstract void fromTuple(TupleFormat tuple);
    public abstract void getSearchFullText(StringBuilder sb);
    public abstract void getBlobReferences(Set<BlobID> ids);



    /**
     * Only objects of the exact same runtime class can be equal. Subclasses should add their own
     * fields on top of this check. obj must not be null.
     */
    protected boolean documentObjectEquals(Object obj) {
        boolean result = false;
        if (obj.getClass().equals(getClass())) {
            DocumentObject o = (DocumentObject)obj;
            if (objectMergeID == o.objectMergeID && name.equals(o.name)) {
                result = true;
            }
        }
        return result;
    }



    public abstract void randomContent(LabstoryDocument document) throws IOException;
}
