/*
 * Keeps notification metadata in a map held in memory and mirrors that map to a single cache file.
 * Each notification's full serialized form goes in its own file under the same notifications data
 * directory. Queries answer from the map alone, so they see an empty map until loadDatabase runs.
 * storeNotification and deleteNotification change the notification file and the map, then rewrite
 * the whole cache.
 */
package org.pelretra.labnote.client.notification;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.util.Base64;

public class NotificationStorageInMemory implements NotificationStorage {
	private HashMap<NotificationID,NotificationInfo> map=new HashMap<>();
	
	private File getCacheFile() {
		File maindir=LocalConfigDir.getDataDir();
		File authordir=new File(maindir,"notifications");
		authordir.mkdirs();
		File cacheFile=new File(authordir, "cache");
		return cacheFile;
	}
	/**
	 * The file name is the decimal form of the decoded ID bytes read as a signed big-endian
	 * number, so it can be negative: bytes 01 00 give not-256, and byte FF gives not--1.
	 */
	private File getFileForID(NotificationID id) {
		File maindir=LocalConfigDir.getDataDir();
		File authordir=new File(maindir,"notifications");
		authordir.mkdirs();
		
		byte[] b=Base64.decode(id.toString());
		String intID=new BigInteger(b).toString();
		
		return new File(authordir, "not-"+intID);
	}
	
	/**
	 * Rewrites the whole cache from the map on every call, with deleted written as 1 or 0; entry
	 * order follows the HashMap.
	 */
	private void storeDatabase() throws IOException {
		TupleFormat dbtf=new TupleFormat("notdb");
		for(NotificationID id:map.keySet()) {
			NotificationInfo info=map.get(id);
			TupleFormat tf=new TupleFormat("notification",
					new TupleFormat("id",id.toString()),
					new TupleFormat("from",info.getFrom().toString()),
					new TupleFormat("to",info.getTo().toString()),
					new TupleFormat("date",info.timestamp),
					new TupleFormat("deleted",info.deleted?1:0)
				);
			dbtf.addElement(tf);
		}
		File cacheFile=getCacheFile();
		LabnoteUtil.writeStringToFile(cacheFile, dbtf.toString());
	}
	
	@Override
	public void loadDatabase() throws IOException {
		// Entries are added to whatever the map already holds; a missing cache file leaves the map
		// unchanged.
		File cacheFile=getCacheFile();
		
		if(cacheFile.exists()) {
			String dbs=LabnoteUtil.readFileToString(cacheFile);
			TupleFormat dbtf=TupleFormat.parseString(dbs);
			
			// Entries whose notification file is missing are skipped, except deleted ones, which
			// are kept even though deletion removes the file.
			for(TupleFormat tf:dbtf.iterator(TupleFormat.class)) {
				NotificationInfo info=new NotificationInfo();
				info.from=AuthorID.parseID(tf.findTuple("from").getString(1));
				info.to=AuthorID.parseID(tf.findTuple("to").getString(1));
				
				info.timestamp=tf.findTuple("date").getLong(1);
				info.deleted=tf.findTuple("deleted").getInt(1)==1;
				
				NotificationID id=
						new NotificationID(tf.findTuple("id").getString(1));
				//Only include it if the notification can also be found, or it is deleted
				File f=getFileForID(id);
				if(f.exists() || info.deleted) {
					map.put(id, info);
				}
			}
		}
	}
	
	@Override
	public void storeNotification(Notification n) throws IOException {
		// The ID hashes the full serialized form, so storing the same notification again reuses
		// its file and map entry, and the fresh info clears any earlier deleted flag.
		NotificationID id=n.calculateID();
		System.out.println("storing "+id);
		NotificationInfo info=new NotificationInfo(n);
		
		InputStream is=n.getInputStream();
		LabnoteUtil.streamToFile(is,getFileForID(id));
		is.close();
		
		map.put(id, info);
		storeDatabase();
	}
	
	@Override
	public void deleteNotification(NotificationID id) throws IOException {
		// The ID must already be in the map, or map.get returns null and this throws; the entry
		// stays behind as a deleted marker.
		map.get(id).deleted=true;
		File f=getFileForID(id);
		if(f.exists()) {
			f.delete();
		}
		storeDatabase();
	}
	
	@Override
	public Notification getNotification(NotificationID id)
			throws IOException {
		// Returns null both for unknown IDs and for deleted ones, whose file deleteNotification
		// removed.
		if(map.containsKey(id)) {
			File f=getFileForID(id);
			if(f.exists()) {
				String s=LabnoteUtil.readFileToString(f);
				return Notification.fromTuple(TupleFormat.parseString(s));
			}
		}
		return null;
	}
	
	
	@Override
	public Map<NotificationID, NotificationInfo> getNotificationInfoMap() {
		return Collections.unmodifiableMap(map);
	}
	
	@Override
	public boolean isDeleted(NotificationID id) {
		// Unknown IDs count as not deleted.
		NotificationInfo info=map.get(id);
		return info!=null? info.deleted:false;
	}
	
	@Override
	public Set<NotificationID> getNotificationsTo(AuthorID author) {
		// Includes notifications marked deleted.
		HashSet<NotificationID> set=new HashSet<>();
		for(NotificationID id:map.keySet()) {
			if(map.get(id).getTo().equals(author)) {
				set.add(id);
			}
		}
		return set;
	}
	
	@Override
	public Collection<NotificationID> getAllIDs() {
		// A read-only view, so it reflects later changes to the map.
		return Collections.unmodifiableSet(map.keySet());
	}
	
	@Override
	public Collection<NotificationID> getLiveIDs() {
		// A snapshot copy, unlike the view from getAllIDs.
		HashSet<NotificationID> set=new HashSet<>();
		for(NotificationID id:getAllIDs()) {
			if(!isDeleted(id)) {
				set.add(id);
			}
		}
		return set;
	}
	
	@Override
	public NotificationInfo getNotificationInfo(NotificationID id) {
		return map.get(id);
	}
}
