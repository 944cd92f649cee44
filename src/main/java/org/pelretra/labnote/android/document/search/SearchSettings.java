package org.pelretra.labnote.android.document.search;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.client.document.query.DocumentQueryAttribute;
import org.pelretra.labnote.client.document.query.DocumentQueryGroup;
import org.pelretra.labnote.client.document.query.DocumentQueryProject;
import org.pelretra.labnote.client.document.query.DocumentQueryTag;
import org.pelretra.labnote.client.document.query.DocumentQueryIsTemplate;
import org.pelretra.labnote.client.document.query.DocumentQueryTextcontent;
import org.pelretra.labnote.client.document.query.DocumentQueryTitle;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 * The setting of the view. Clearly, an item is necessary for searching
 * within the documents, sending by an intent to the SearchDocumentActivity.
 * 
 * Here you store the preferences and tips, like storing by default
 * "my own documents" instead of all documents... 
 */
public class SearchSettings implements Serializable {

	/**
	 * Instances are passed through Intents and saved instance state, so every field must stay
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/* ====================================================== *
	 * Parameters stored between uses
	 * ====================================================== */
	
	// dupplicate data 
	public DocumentQuery currentQuery=null;
    
    // Boolean query
    
    public String booleansearch="";
    
    // Basic query
    
    public LinkedList<FavouriteObject<?>> favlist = new LinkedList<FavouriteObject<?>>();
	
	/** The textfield containing the content */
    public String content = "";
	
	/** The textfield containing the title */
    public String title = "";

	/** Does the user demand only to see his own documents ? */
    public boolean onlyMyDocuments=true;

    /** Does the user demand only to see templates ? */
    public boolean onlyTemplates=false;
	
	/** The min date. */
	public Date dateFrom;
	/** The max date. */
	public Date dateTo;
	
	/**
	 * Defaults: search only the user's own documents, and no templates filter.
	 */
	public SearchSettings() {}

	
	/* ======================================================
	 * Update the basic query
	 * ====================================================== */

    /**
     * Get the basic query, according to the data in the view.
     * @return the query
     */
	public DocumentQuery getBasicQuery(Client client) {
        // Filters are combined with AND, starting from null. When nothing is set the result stays
        // null, which means all documents.
        DocumentQuery totalq = null;

        // TITLE / CONTENT
        
        if (!title.equals("")) {
        	totalq=DocumentQuery.andQuery(totalq, new DocumentQueryTitle(title));
        }
        if (!content.equals("")) {
        	totalq=DocumentQuery.andQuery(totalq, new DocumentQueryTextcontent(content));
        }
        
        // My OWN DOCUMENTS
        
        if (onlyMyDocuments) {
        	// Without a profile the own-documents filter is skipped silently, so the query can
        	// return everyone's documents.
        	AuthorProfile prof=client.getCurrentUserProfile();
        	if (prof!=null) {
        		totalq=DocumentQuery.andQuery(totalq, new DocumentQueryAuthor(prof.authorID.toString()));
        	}
        }
        
        // TEMPLATES

        if (onlyTemplates) {
        	totalq=DocumentQuery.andQuery(totalq, new DocumentQueryIsTemplate());
        }
        
        // Favourites
        
        for (FavouriteObject<?> ob : favlist) {
        	if (ob instanceof AuthorID) {
            	totalq = DocumentQuery.andQuery(totalq, new DocumentQueryAuthor(((AuthorID)ob).toString()));
            } else if (ob instanceof GroupID) {
            	totalq = DocumentQuery.andQuery(totalq, new DocumentQueryGroup(((GroupID)ob).toString()));
            } else if (ob instanceof ProjectID) {
            	totalq = DocumentQuery.andQuery(totalq, new DocumentQueryProject(((ProjectID)ob).toString()));
            } else if (ob instanceof TagID) {
            	totalq = DocumentQuery.andQuery(totalq, new DocumentQueryTag(((TagID)ob).toString()));
            } else if (ob instanceof AttributeID) {
            	totalq = DocumentQuery.andQuery(totalq, new DocumentQueryAttribute(((AttributeID)ob).toString()));
            } else {
                // Unknown kinds of favourite are left out of the query without failing.
                System.err.println("Warning: unhandled favourite "+ob.getClass());	        	
            }		
	        	
        }
        
        // DATE

        if (dateFrom!=null || dateTo!=null) {
        	// A single date query carries both bounds. The missing side is passed as null.
        	totalq=DocumentQuery.andQuery(totalq, new DocumentQueryDate(dateFrom, dateTo));
        }
        
		return totalq;
	}
    
}
