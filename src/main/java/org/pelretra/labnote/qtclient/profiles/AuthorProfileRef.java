package org.pelretra.labnote.qtclient.profiles;

import java.io.Serializable;

import org.pelretra.labnote.client.document.AuthorID;

/**
 * Serializable reference to an author profile.
 */
public class AuthorProfileRef implements Serializable
{
    /**
     * Set only in the constructor; there is no setter.
     */
    private AuthorID id;    // Will never change after constructor

    public AuthorProfileRef(AuthorID id)
    {
        this.id=id;
    }

    /**
     * Returns the ID
     * @return The id
     */
    public AuthorID getID(){return id;}

    @Override
    public String toString()
    {
        return id.toString();
    }
}
