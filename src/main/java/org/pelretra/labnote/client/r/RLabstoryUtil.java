/*
 * Gives R callers document access through the shared RLabstory client using plain strings: ids are
 * parsed on the way in and turned back into strings on the way out.
 */
package org.pelretra.labnote.client.r;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * Utilities for embedded Labstory
 */
public class RLabstoryUtil {
    RLabstory rl;
    public RLabstoryUtil(RLabstory rl) {
        this.rl = rl;
    }

    public LabstoryDocument loadDocument(String documentID) {
        try {
            DocumentID id = DocumentID.parse(documentID);
            return rl.client.getDocument(id);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }
    public String[] getDocumentList() throws IOException{
        Collection<String> list=new LinkedList<String>();
        // Passes null as the query and collects each entry's document id text in result order.
        for(DocumentSearchResultEntry e:rl.client.searchDocuments(null)){
            list.add(e.doc.documentID.toString());
        }
        return list.toArray(new String[]{});
    }
}
