package org.pelretra.labnote.client.notification;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.AuthorID;

/**
 * Keeps notifications by ID together with their metadata. Deleted entries stay known, so their IDs
 * can still be listed and checked.
 */
public interface NotificationStorage {
	public void loadDatabase() throws IOException;
	public void storeNotification(Notification n) throws IOException;
	/**
	 * Mark a notification as deleted. After this, a notification can
	 *  not be retrieved again. Will remove the notification from cache
	 *  and insert a "deleted" tag
	 */
	public void deleteNotification(NotificationID id) throws IOException;
	public Notification getNotification(NotificationID id) throws IOException;
	public Map<NotificationID,NotificationInfo> getNotificationInfoMap();
	public boolean isDeleted(NotificationID id) throws IOException;
	public Set<NotificationID> getNotificationsTo(AuthorID author);
	
	/**
	 * Obtain all notification ID's, including those marked as deleted
	 */
	public Collection<NotificationID> getAllIDs();
	
	/**
	 * Obtain all notification ID's, excluding those marked as deleted
	 */
	public Collection<NotificationID> getLiveIDs();
	
	/**
	 * Obtain the corresponding NotificationInfo
	 * @return NotificationInfo object describing the metadata
	 *  of the notification. It is returned even if it has been deleted
	 */
	public NotificationInfo getNotificationInfo(NotificationID id);
}
