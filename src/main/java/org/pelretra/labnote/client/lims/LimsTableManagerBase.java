/*
 * Provides the client-side LIMS service: table queries, table declarations and per-table settings.
 * init builds the single wired instance, links it to a LimsTableIndexer registered on the client
 * and loads the settings; getBaseInstance later finds that instance again through the indexer.
 * Queries and declaration lookups go to the server when the client's connection exists, is ready
 * and useRemoteTables is on; otherwise they go to the local indexer. Caching copies a server table
 * into the indexer. Settings live in an in-memory map that is written back to the client settings
 * only by saveTableSettings.
 */
package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.messages.MessageLimsCacheAnswer;
import org.pelretra.labnote.messages.MessageLimsCacheRequest;
import org.pelretra.labnote.messages.MessageLimsColumnQueryRequest;
import org.pelretra.labnote.messages.MessageLimsNaturalQueryRequest;
import org.pelretra.labnote.messages.MessageLimsQueryAnswer;
import org.pelretra.labnote.messages.MessageLimsTableLastUpdatedRequest;
import org.pelretra.labnote.messages.MessageLimsTableListAnswer;
import org.pelretra.labnote.messages.MessageLimsTableListRequest;

/**
 * Entry point class for the LIMS.
 * 
 * This class is a service the user or GUI can call into in order to access a table or query it.
 * Queries go to the server when connected, otherwise to the local indexer.
 * 
 * 
 */
public class LimsTableManagerBase implements LimsTableManager {

	/**
	 * Set only by init; every server request goes through its conn field.
	 */
	private Client client = null;
	
	/**
	 * Local store that answers queries when remote access is off or unavailable, and that receives
	 * cached tables.
	 */
	private LimsTableIndexer indexer;
	
	// development setting - turn this off to never attempt remote access
	public boolean useRemoteTables = true;
	
	/**
	 * Sorted map keyed by table reference; as a TreeMap without a comparator, it needs references
	 * that are Comparable.
	 */
	private Map<LimsTableReference, LimsTableSettings> mapTableSettings = new TreeMap<>();
	
	/**
	 * Private so that instances come only from init, which sets client and indexer before any use.
	 */
	private LimsTableManagerBase() {
		// Must be initialised with static init method
	}
	
	public LimsTableSettings getTableSettings(LimsTableReference ref) {
		return mapTableSettings.get(ref);
	}
	
	public void setTableSettings(LimsTableReference ref, LimsTableSettings settings) {
		mapTableSettings.put(ref,settings);
	}
	
	/**
	 * The order matters. client must be set before LimsTableIndexer.init receives the instance,
	 * and the indexer must be registered on the client before getBaseInstance can find it. The
	 * instance is not returned; it is reachable only through the indexer.
	 */
	public static void init(Client client) throws IOException {
		LimsTableManagerBase instance = new LimsTableManagerBase();
		instance.client = client;
		instance.indexer = LimsTableIndexer.init(client, instance);
		client.addDocumentIndexer(instance.indexer);
		instance.loadTableSettings();
	}
	
	/**
	 * Works only after init has run for this client, because the instance is read from the
	 * registered indexer's limsManager field.
	 */
	public static LimsTableManagerBase getBaseInstance(Client client) {
		LimsTableIndexer ind = client.getDocumentIndexer(LimsTableIndexer.class);
		return ind.limsManager;
	}
	
	public LimsTableIndexer getLocalIndexer() {
		return indexer;
	}
	
	@Override
	public LimsResultSet naturalQuery(
			LimsView query, LimsQuery field, int maxHits) throws IOException {
		// All three conditions must hold for remote access; a missing or unready connection falls
		// back to the local indexer without notice.
		if (client.conn != null
				&& client.conn.isReady()
				&& useRemoteTables) {
			return remoteLimsQuery(query, field, maxHits);
		} else {
			return indexer.naturalQuery(query, field, maxHits);
		}
	}
	
	@Override
	public LimsResultSet columnQuery(LimsTableReference tableRef,
			LimsAttributeID columnName) throws IOException {
		if (client.conn != null
				&& client.conn.isReady()
				&& useRemoteTables) {
			return remoteLimsColumnQuery(tableRef, columnName);
		} else {
			return indexer.columnQuery(tableRef, columnName);
		}
	}

	/**
	 * Blocks on a server round trip and casts the reply, so an answer of another message type
	 * raises ClassCastException.
	 */
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getRemoteTableDeclarations() throws IOException {
		MessageLimsTableListRequest msg = new MessageLimsTableListRequest();
		MessageLimsTableListAnswer reply = (MessageLimsTableListAnswer) client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}
	
	/**
	 * Sends the last-updated request but reads the reply as the same table-list answer type used
	 * for declarations.
	 */
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getRemoteTableLastUpdate() throws IOException {
		MessageLimsTableLastUpdatedRequest msg = new MessageLimsTableLastUpdatedRequest();
		MessageLimsTableListAnswer reply = (MessageLimsTableListAnswer) client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}
	
	@Override
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getTableDeclarations() {
		// Local declarations are put first and remote ones second, so for a table known to both,
		// the server's declaration wins.
		Map<LimsTableReference, DocumentObjectLimsTableDeclaration> map = new TreeMap<LimsTableReference, DocumentObjectLimsTableDeclaration>();
		
		map.putAll(indexer.getTableDeclarations());
		if (client.conn != null
			&& client.conn.isReady()
			&& useRemoteTables) {
			try {
				map.putAll(getRemoteTableDeclarations());
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		}
		return map;
	}

	private LimsResultSet remoteLimsColumnQuery( LimsTableReference tableRef,
			LimsAttributeID column) throws IOException {
		MessageLimsColumnQueryRequest msg = new MessageLimsColumnQueryRequest();
		msg.setMessage(tableRef, column);
		MessageLimsQueryAnswer reply = (MessageLimsQueryAnswer) client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}
	
	private LimsResultSet remoteLimsQuery(LimsView query, LimsQuery field, int maxHits) throws IOException {
		MessageLimsNaturalQueryRequest msg = new MessageLimsNaturalQueryRequest();
		msg.setMessage(query, field, maxHits);
		MessageLimsQueryAnswer reply = (MessageLimsQueryAnswer) client.conn.sendToServerAndReturn(msg);
		return reply.getMessage();
	}

	@Override
	public Collection<LimsTableReference> getReferencingTables(
			LimsTableReference ref) {
		LinkedList<LimsTableReference> subrefs = new LinkedList<LimsTableReference>();
		// Searches the merged local and remote declarations. The break after the first matching
		// foreign key adds each referencing table once, even if it has several keys pointing to
		// ref.
		Map<LimsTableReference, DocumentObjectLimsTableDeclaration> mapTableDeclarations = getTableDeclarations();
		for (LimsTableReference mainref : mapTableDeclarations.keySet()) {
			DocumentObjectLimsTableDeclaration maindecl = mapTableDeclarations.get(mainref);
			for (LimsForeignKey k : maindecl.foreignKeys) {
				if (k.getReferencedTable().equals(ref)) {
					subrefs.add(mainref);
					break;
				}
			}
		}
		return subrefs;
	}

	@Override
	public DocumentObjectLimsTableDeclaration getTableDeclaration(
			LimsTableReference ref) {
		// Rebuilds the whole merged map on every call, which includes a server round trip when
		// remote access is active.
		return getTableDeclarations().get(ref);
	}
	
	@Override
	public Set<LimsTableReference> getTableNames() {
		return getTableDeclarations().keySet();
	}
	
	/**
	 * Uses client.conn directly without the readiness check, so it needs a live connection. The
	 * declaration passed to the indexer comes from the merged lookup and is null if no declaration
	 * is known for ref.
	 */
	public void cacheTable(LimsTableReference ref) throws IOException {
		MessageLimsCacheRequest msg = new MessageLimsCacheRequest();
		msg.setMessage(ref);
		MessageLimsCacheAnswer reply = (MessageLimsCacheAnswer) client.conn.sendToServerAndReturn(msg);
		if (!reply.hasTable) {
			throw new IOException("Table does not exist on server");
		}
		DocumentObjectLimsTableDeclaration decl = getTableDeclaration(ref);
		indexer.insertTableCacheMessage(ref, decl, reply);
	}

	public void uncacheTable(LimsTableReference ref) throws IOException {
		indexer.clearCacheAndRebuild(ref);
	}
	
	public MessageLimsCacheAnswer getTableCache(LimsTableReference table) throws IOException {
		return indexer.createTableCacheMessage(table);
	}

	/**
	 * Get-or-create: a new empty settings object is stored in the map at once, so later changes to
	 * it reach saveTableSettings.
	 */
	public LimsTableSettings getCreateTableSettings(LimsTableReference ref) {
		LimsTableSettings ts = getTableSettings(ref);
		if (ts==null) {
			ts = new LimsTableSettings();
			setTableSettings(ref,ts);
		}
		return ts;
	}

	public void loadTableSettings() {
		// Expects the layout written by saveTableSettings, a list of ("table", reference tuple,
		// settings tuple) entries; entries with another first element are skipped.
		TupleFormat tf = client.getSettingTuple("limstables");
		if (tf != null) {
			for (TupleFormat tabletf : tf.iterator(TupleFormat.class)) {
				if (tabletf.getString(0).equals("table")) {
					LimsTableReference ref = LimsTableReference.fromTuple(tabletf.getTuple(1));
					LimsTableSettings ts = LimsTableSettings.fromTuple(tabletf.getTuple(2));
					mapTableSettings.put(ref,ts);
				}
			}
		} else {
			System.out.println("No LIMS table settings, skipping");
		}
	}
	
	public void saveTableSettings() {
		TupleFormat tf = new TupleFormat();
		for (LimsTableReference ref : mapTableSettings.keySet()) {
			// Replaces the whole stored "limstables" value with one entry per table, matching what
			// loadTableSettings reads.
			tf.addElement(new TupleFormat("table",ref.toTuple(), mapTableSettings.get(ref).toTuple()));
		}
		client.setSetting("limstables", tf);
	}
	
	public Map<LimsTableReference,Long> getLastCopied() throws IOException {
		return indexer.getTableLastCopied();
	}
	
	public LimsTableReference getTableForInsert(LimsRecordReference recRef) {
		LimsTableReference tableForInsert = null;
		// A database error is printed and becomes a null result, so callers must handle null.
		try {
			tableForInsert = indexer.getTableForInsert(recRef);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tableForInsert;
	}
}
