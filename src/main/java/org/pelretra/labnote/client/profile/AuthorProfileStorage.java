package org.pelretra.labnote.client.profile;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.document.AuthorID;

/**
 * Class which stores {@link AuthorProfile}
 */
public abstract class AuthorProfileStorage 
{
	/**
	 * Load database
	 */
	public abstract void loadDatabase() throws IOException;

	public abstract Collection<AuthorProfile> getAllAuthorProfiles();

	/**
	 * Update profile
	 * @param ai Profile to store
	 * @throws IOException if profile is null, store failed 
	 */
	public void updateAuthor(AuthorProfile ai) throws IOException
	{
		// A null profile is rejected here, so storeProfile implementations are never called with
		// null.
		if(ai==null)throw new IOException("Profile is null");
		storeProfile(ai);
	}

	/**
	 * Delete profile
	 * @param ai
	 */
	public abstract void deleteProfile(AuthorID ai) throws IOException;

	/**
	 * Store profile
	 * @param ai Profile to store
	 * @throws IOException 
	 */
	public abstract void storeProfile(AuthorProfile ai) throws IOException;

	public abstract AuthorProfile getProfile(AuthorID ai);

	public abstract Collection<AuthorID> getAuthorIDs();
}
