/*
 * Gives each notification subtype a display title and, for some subtypes, a viewer window.
 * getTitle builds a translated title and appends the document ID for signature and attention
 * requests. open shows a UserAttributesWindow only for suggested favourites and does nothing for
 * any other subtype.
 */
package org.pelretra.labnote.qtclient.notification;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationMessage;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.client.notification.NotificationRequestSignature;
import org.pelretra.labnote.client.notification.NotificationSuggestFavourites;
import org.pelretra.labnote.qtclient.profiles.UserAttributesWindow;

public class NotificationViewerRegistry {

	public static String getTitle(Notification message) {
		// Unknown subtypes, and null (instanceof is false for null), fall through every branch and
		// yield the empty string.
		String title="";
		if (message instanceof NotificationRequestSignature) {
			title = QCoreApplication.translate("qtutil", "Please sign") + ": " + ((NotificationRequestSignature)message).getDocumentID();
		} else if (message instanceof NotificationRequestAttention) {
			title = QCoreApplication.translate("qtutil", "Please have a look at") + ": " + ((NotificationRequestAttention)message).getDocumentID();
		} else if (message instanceof NotificationMessage) {
			title = ((NotificationMessage)message).getTitle();
		} else if (message instanceof NotificationSuggestFavourites) {
			title = QCoreApplication.translate("qtutil", "Suggested favourites");
		}
		return title;
	}

	/**
	 * Attention requests and unknown subtypes also match no branch here, so opening them does
	 * nothing.
	 */
	public static void open(final Client client, final Notification msg) {
		if (msg instanceof NotificationRequestSignature) {
			// no viewer for signature requests
		} else if (msg instanceof NotificationMessage) {
			// no viewer for messages
		} else if (msg instanceof NotificationSuggestFavourites) {
			UserAttributesWindow dia = new UserAttributesWindow(client, msg.getFrom(), ((NotificationSuggestFavourites)msg).getProfile());
			dia.show();
		}
	}
	
}
