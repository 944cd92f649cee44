/*
 * Two-way static lookup between wire type names and Message subclasses. The static initializer
 * creates both maps and registers each known pair. A sender uses getTypeForClass to find a
 * message's name, and a receiver uses getMessageInstanceForType to build an empty instance of the
 * named class, ready to be filled from the stream.
 */
package org.pelretra.labnote.messages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageRegistry {
private static Map<String,Class<? extends Message> > mapTypeMessage;
private static Map<Class<? extends Message>,String> mapMessageType;


/**
 * Both maps are updated together. Registering a name that is already present replaces its class in
 * the forward map, but the old class keeps its reverse entry, so both classes would then report
 * the same type name.
 */
public static void registerMessageType(String type,Class<? extends Message> cl) {
	mapTypeMessage.put(type, cl);
	mapMessageType.put(cl, type);
	}

/**
 * The lookup uses the runtime class, so an unregistered subclass of a registered class gives null.
 */
public static String getTypeForClass(Message msg) {
	return mapMessageType.get(msg.getClass());
	}

/**
 * Any failure becomes an IOException that names the type, so callers deal with a single exception
 * type. An unknown name yields a null class and a NullPointerException; a class without an
 * accessible no-arg constructor, or whose constructor throws, fails in the same way.
 */
public static Message getMessageInstanceForType(String t) throws IOException {
	try {
		// Class.newInstance needs an accessible no-argument constructor, so every registered class
		// must provide one.
		Message msg = mapTypeMessage.get(t).newInstance();
		return msg;
		} catch(Exception e) {
		throw new IOException("Unable to create message class for type " + t);
		}
	}

/**
 * Returns the map's live key set, not a copy; each registered class appears in it once.
 */
public static Set<Class<? extends Message>> getClasses() {
	return mapMessageType.keySet();
	}

static {
	// Both maps must exist before the first registerMessageType call below, which is why these
	// assignments come first.
	mapTypeMessage = new HashMap<String,Class<? extends Message>>();
	mapMessageType = new HashMap<Class<? extends Message>,String>();
	//register all known types
	registerMessageType("ok",MessageOK.class);
	// Several pairs share a stem, with the form ending in ? mapped to the Request class, as with
	// sessions? and sessions.
	registerMessageType("sessions",MessageSessionsInfoAnswer.class);
	registerMessageType("sessions?",MessageSessionsInfoRequest.class);
	registerMessageType("delete?",MessageDocumentDeleteRequest.class);
	registerMessageType("deleterev?",MessageDocumentRevisionDeleteRequest.class);
	registerMessageType("roles",MessageDownloadRolesAnswer.class);
	registerMessageType("roles?",MessageDownloadRolesRequest.class);
	registerMessageType("info",MessageDocumentInfoAnswer.class);
	registerMessageType("info?",MessageDocumentInfoRequest.class);
	registerMessageType("blob",MessageDownloadBlobAnswer.class);
	registerMessageType("blob?",MessageDownloadBlobRequest.class);
	registerMessageType("quit",MessageQuit.class);
	registerMessageType("uploadblob",MessageUploadBlobRequest.class);
	registerMessageType("uploadblobreply",MessageUploadBlobAnswer.class);
	registerMessageType("uploaddocument",MessageUploadDocumentAnswer.class);
	registerMessageType("uploaddocument?",MessageUploadDocumentRequest.class);
	registerMessageType("revisionmap",MessageDocumentRevisionMapAnswer.class);
	registerMessageType("revisionmap?",MessageDocumentRevisionMapRequest.class);
	registerMessageType("profileupdate",MessageProfileUpdate.class);
	registerMessageType("profile?",MessageProfileDownloadRequest.class);
	registerMessageType("profilelist?",MessageProfileListRequest.class);
	registerMessageType("profilelist",MessageProfileListAnswer.class);
	registerMessageType("notificationupdate",MessageNotificationUpdate.class);
	registerMessageType("notificationupdate?",MessageNotificationUpdateRequest.class);
	registerMessageType("notificationshouldupdate",MessageNotificationShouldUpdate.class);
	registerMessageType("permissionerror",MessageErrorPermission.class);
	registerMessageType("internalerror",MessageErrorInternal.class);
	registerMessageType("unknownmessage",MessageErrorUnsupportedMessage.class);
	registerMessageType("roleperm", MessageDownloadRolePermissionsAnswer.class);
	registerMessageType("roleperm?", MessageDownloadRolePermissionsRequest.class);
	registerMessageType("docperm", MessageDownloadDocumentPermissionsAnswer.class);
	registerMessageType("docperm?", MessageDownloadDocumentPermissionsRequest.class);
	registerMessageType("uploaddocperm?", MessageSetDocumentPermissions.class);
	registerMessageType("uploadroleperm?", MessageSetRolePermissions.class);
	registerMessageType("limsquery?", MessageLimsNaturalQueryRequest.class);
	registerMessageType("limscolumnquery?", MessageLimsColumnQueryRequest.class);
	registerMessageType("limsquery", MessageLimsQueryAnswer.class);
	registerMessageType("limstablelist?", MessageLimsTableListRequest.class);
	registerMessageType("limstablelist", MessageLimsTableListAnswer.class);
	registerMessageType("limstablelastupdated?", MessageLimsTableLastUpdatedRequest.class);
	registerMessageType("limstablelastupdated", MessageLimsTableLastUpdatedAnswer.class);
	registerMessageType("limscache?", MessageLimsCacheRequest.class);
	registerMessageType("limscache", MessageLimsCacheAnswer.class);
	
	}
}
