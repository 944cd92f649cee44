package org.pelretra.labnote.client.favourite;

/**
 * An object that can be favourised, should implement this interface with the
 * corresponding type (normally itself).
 *
 * Any Favourite should be registered in the {@link FavouriteRegistry} in order to be saved/restored from disk.
 */
public interface FavouriteObject<T> {
}
