/*
 * Keeps a set of user-declared lab tables in SQL in step with the documents that declare them,
 * insert records into them or delete records from them. Each declared table gets five SQL tables:
 * local insert and delete tracking tables, insert and delete cache tables filled from another
 * party's copy, and a final table rebuilt as all inserted rows minus all deleted keys. Adding or
 * removing a document first clears that document's tables, tracking rows and references. It then
 * refills the affected tracking tables, rebuilds only the final tables marked as changed, and
 * writes the table list back to labstory_table_decl. A single instance is created through init,
 * and the two maps in memory are the working copy of that stored list.
 */
package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringEscapeUtils;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIndexer;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetColumnQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetNaturalQuery;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.messages.MessageLimsCacheAnswer;

/**
 * Only one instance exists, and it is reached through init; both maps are keyed by the same table
 * references and are updated together by createTable, dropTable and loadIndex.
 */
public class LimsTableIndexer implements DocumentIndexer {

	/**
	 * Public 1-based column positions for the source document ID and the record number in the
	 * insert tracking tables.
	 */
	public static final int INDEX_DOCUMENTID=1;
	public static final int INDEX_OBJECTNUM=2;
	/**
	 * Number of columns in a delete tracking table: the deleting document's ID, the source
	 * document ID and the record number.
	 */
	private static final int NUM_DELATTR=3;

	/**
	 * Extra columns appended after the user attributes in insert, cache and final tables: the
	 * source document ID, then the record number.
	 */
	private static final int NUM_SOURCEATTR=2;

	/**
	 * Prefix placed before each attribute's short name to form its SQL column name, so that user
	 * names do not clash with the source columns.
	 */
	private static final String attrPrefix="userattr_";

	/**
	 * Set by init; a non-null value makes a second init call fail.
	 */
	private static LimsTableIndexer indexer = null;

	/**
	 * Table declarations by table reference; these decide which tables get rows and which final
	 * tables can be rebuilt.
	 */
	private HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration> mapTableDeclarations =
			new HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration> ();
	/**
	 * SQL base name of each table, such as limstable_0; the names of the tracking, cache and
	 * column names are all derived from it.
	 */
	private HashMap<LimsTableReference, String> mapIdTablename =
			new HashMap<LimsTableReference, String> ();

	private Client client;
	private LabstorySqlConnection db;
	LimsTableManagerBase limsManager;

	/**
	 * The constructor fills both maps from the database right away, so every other method can rely
	 * on them. A SQLException during loading is rethrown as an IOException.
	 */
	private LimsTableIndexer(Client client, LimsTableManagerBase limsManager) throws IOException {
		this.client = client;
		db=client.db;
		this.limsManager = limsManager;
		try {
			loadIndex();
			System.out.println(mapTableDeclarations);
		} catch (SQLException e) {
			throw new IOException("Could not load LIMS index",e);
		}
	}

	/**
	 * Returns a read-only view, so callers see later changes but cannot alter the map.
	 */
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getTableDeclarations() {
		if (this.mapTableDeclarations==null)
			throw new RuntimeException("tabledecl is null");
		return Collections.unmodifiableMap(mapTableDeclarations);
	}

	public Set<LimsTableReference> getTableNames() {
		return Collections.unmodifiableSet(mapTableDeclarations.keySet());
	}
	
	public DocumentObjectLimsTableDeclaration getTableDeclaration(LimsTableReference ref) {
		return mapTableDeclarations.get(ref);
	}
	
	/**
	 * Throws if called twice; the instance it returns is the one kept in the static field.
	 */
	public static LimsTableIndexer init(Client client, LimsTableManagerBase limsManager) throws IOException {
		if (indexer!=null)
			throw new RuntimeException("LIMS indexer already initialized");
		indexer = new LimsTableIndexer(client, limsManager);
		return indexer;
	}

	/**
	 * Iterates over a copy of the keys because dropTable removes entries from the map. A failure
	 * on one table is printed and the loop moves on, so the remaining tables are still dropped and
	 * the declaration rows are still cleared.
	 */
	private void deleteAllTables()
	{
		for (LimsTableReference ref : new LinkedList<LimsTableReference>(mapTableDeclarations.keySet()))
		{
			try {
				dropTable(ref);
			} catch (SQLException e) {
				System.err.println("Exception dropping table "+ref);
			}
		}
		
		try {
			PreparedStatement sdel = db.prepareStatement("DELETE FROM labstory_table_decl;");
			sdel.execute();
			sdel.close();
		} catch (SQLException e) {
			System.err.println("Exception clearing table labstory_table_decl");
		}
	}

	/**
	 * labstory_table_ver is created only together with labstory_table_decl. loadIndex treats its
	 * absence as a sign of an unsupported layout.
	 */
	private void createBaseTables() throws SQLException {
		if (!db.tableExists("labstory_table_decl"))
		{
			PreparedStatement stCreateTable = db.prepareStatement(
					"CREATE TABLE labstory_table_decl ("+
							"ref VARCHAR(32768) PRIMARY KEY,"+
							"sqlname VARCHAR(32768),"+
							"decl VARCHAR(32768),"+
							"tablelastupdate BIGINT,"+	//when "final" table was last updated
							"tablelastcopyupdate BIGINT"+		//when the table was last copied
							");");
			stCreateTable.execute();
			stCreateTable.close();
			stCreateTable = db.prepareStatement(
					"CREATE TABLE labstory_table_ver ("+
							"dbver VARCHAR(32768) PRIMARY KEY"+
							");");
			stCreateTable.execute();
			stCreateTable.close();
		}
		
		// Holds one row for each pair of a document and another document whose tables it writes
		// to. The primary key means that any pair can be stored only once.
		if (!db.tableExists("labstory_table_docreference2"))
		{
			PreparedStatement stCreateTable = db.prepareStatement(
					"CREATE TABLE labstory_table_docreference2 ("+
							"fromdocid VARCHAR(32768),"+
							"todocid VARCHAR(32768),"+
							"PRIMARY KEY (fromdocid,todocid)"+
									");");
			stCreateTable.execute();
			stCreateTable.close();
		}
	}

	/**
	 * Rewrites the whole declaration table from memory. Each row gets the serialized reference,
	 * the SQL name, the serialized declaration, the current time as the last update and 0 as the
	 * last copy time.
	 */
	public void storeIndex() throws IOException {
		try {
			createBaseTables();
			
			db.execOneStatement("DELETE FROM labstory_table_decl;");
			PreparedStatement st = db.prepareStatement(
					"INSERT INTO labstory_table_decl VALUES (?,?,?,?,?)");

			for (LimsTableReference ref : mapTableDeclarations.keySet()) {
				DocumentObjectLimsTableDeclaration decl = mapTableDeclarations.get(ref);
				TupleFormat declTuple = new TupleFormat();
				decl.toTuple(declTuple);
				st.setString(1, ref.toTuple().toString());
				st.setString(2, mapIdTablename.get(ref));
				st.setString(3, declTuple.toString());
				st.setLong(4, System.currentTimeMillis());
				st.setLong(5, 0);
				
				st.execute();
			}
			st.close();

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Reads the stored last-update time of each table. It is used as the copy time in cache
	 * messages sent to others.
	 */
	public Map<LimsTableReference, Long> getTableLastUpdated() throws IOException {
		try {
			HashMap<LimsTableReference, Long> map = new HashMap<LimsTableReference, Long>();
			PreparedStatement st = db.prepareStatement(
					"SELECT ref, tablelastupdate FROM labstory_table_decl;");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				LimsTableReference ref = LimsTableReference.fromTuple(TupleFormat.parseString(rs.getString(1)));
				long time = rs.getLong(2);
				map.put(ref, time);
			}
			rs.close();
			st.close();
			return map;
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads the time that came with the last cache message each table received. clearCache sets it
	 * to 0.
	 */
	public Map<LimsTableReference, Long> getTableLastCopied() throws IOException {
		try {
			HashMap<LimsTableReference, Long> map = new HashMap<LimsTableReference, Long>();
			PreparedStatement st = db.prepareStatement(
					"SELECT ref, tablelastcopyupdate FROM labstory_table_decl;");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				LimsTableReference ref = LimsTableReference.fromTuple(TupleFormat.parseString(rs.getString(1)));
				long time = rs.getLong(2);
				map.put(ref, time);
			}
			rs.close();
			st.close();
			return map;
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Only updates an existing row. If there is no declaration row for the reference yet, nothing
	 * is changed.
	 */
	private void setLastTimeUpdated(LimsTableReference tableRef, long time) throws SQLException {
		PreparedStatement st = db.prepareStatement(
			"UPDATE labstory_table_decl SET tablelastupdate=? WHERE ref=?;");
		st.setLong(1, time);
		st.setString(2, tableRef.toTuple().toString());
		st.execute();
		st.close();
	}

	private void setLastTimeCopyUpdated(LimsTableReference tableRef, long time) throws SQLException {
		PreparedStatement st = db.prepareStatement(
			"UPDATE labstory_table_decl SET tablelastcopyupdate=? WHERE ref=?;");
		st.setLong(1, time);
		st.setString(2, tableRef.toTuple().toString());
		st.execute();
		st.close();
	}

	/**
	 * Fills both maps from the stored rows, then checks the layout. If the version table or either
	 * timestamp column is missing, it drops every known table, drops the declaration table and
	 * calls itself again. The second call recreates the base tables and finds them complete.
	 */
	public void loadIndex() throws SQLException {
		createBaseTables();
		Statement st = db.createStatement();
		ResultSet rs = st.executeQuery("SELECT * FROM labstory_table_decl;");

		while (rs.next()) {
			LimsTableReference ref = LimsTableReference.fromTuple(TupleFormat.parseString(rs.getString(1)));
			String tableName = rs.getString(2);

			DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
			decl.fromTuple(TupleFormat.parseString(rs.getString(3)));
			mapTableDeclarations.put(ref, decl);
			mapIdTablename.put(ref, tableName);
		}
		st.close();
		rs.close();
		
		//If we're not supporting this DB version, wipe everything!
		if (!db.tableExists("labstory_table_ver")
				|| !db.tableColumnExists("labstory_table_decl", "tablelastupdate")
				|| !db.tableColumnExists("labstory_table_decl", "tablelastcopyupdate"))
		{
			deleteAllTables();
			db.dropTableIfExists("labstory_table_decl");
			//Cleared. Run same method again, to re-create all the base tables
			loadIndex();
		}
	}

	/**
	 * Accepts only strings that start with a letter and otherwise hold letters, digits or
	 * underscores. For example, limstable_0_inserts passes, while an empty string, "_x" and "a b"
	 * fail. Every table and column name is checked this way before it is put into SQL text.
	 */
	public static boolean checkValidID(String s) {
		if (s.length()==0)
			 return false; 
		for (char c : s.toCharArray())
			if (!Character.isLetterOrDigit(c) || Character.isWhitespace(c))
				if (c!='_')
				return false;
		return Character.isLetter(s.charAt(0));
	}

	/**
	 * Registers the declaration, then picks the first unused name limstable_N. For example, if
	 * limstable_0 and limstable_2 are taken, i=0 is skipped and limstable_1 is used. Any old
	 * tables with the derived names are dropped before the five tables are created. The insert,
	 * cache-insert and final tables share one layout, so the final rebuild can copy rows with
	 * SELECT *.
	 */
	private void createTable(LimsTableReference tableRef, DocumentObjectLimsTableDeclaration decl) throws SQLException {

		mapTableDeclarations.put(tableRef, decl);
		System.err.println("Creating lims table "+tableRef);

		//Find what SQL table to create for this schema
		int i=0;
		String tableName;
		do { 
			tableName = "limstable_"+(i++); 
		} while (mapIdTablename.values().contains(tableName)); 
		mapIdTablename.put(tableRef, tableName);

		//Create the tables
		Statement st = db.createStatement();

		//note: these tables might not exist
		dropTableWithWarning(st,getTableNameInsert(tableRef));
		dropTableWithWarning(st,getTableNameInsertCache(tableRef));
		dropTableWithWarning(st,getTableNameFinal(tableRef));
		dropTableWithWarning(st,getTableNameDelete(tableRef));
		dropTableWithWarning(st,getTableNameDeleteCache(tableRef));

		st.execute(buildCreateInsertTable(getTableNameInsert(tableRef), tableRef, decl, true));
		st.execute(buildCreateInsertTable(getTableNameInsertCache(tableRef), tableRef, decl, true));
		st.execute(buildCreateInsertTable(getTableNameFinal(tableRef), tableRef, decl, true));
		st.execute(buildCreateDeleteTable(getTableNameDelete(tableRef), tableRef));
		st.execute(buildCreateDeleteTable(getTableNameDeleteCache(tableRef), tableRef));

		st.close();

		setLastTimeUpdated(tableRef, System.currentTimeMillis());
	}

	/**
	 * Drops the table only if the database reports that it exists, so a first creation does not
	 * fail.
	 */
	private void dropTableWithWarning(Statement st, String n) throws SQLException
	{
		if (db.tableExists(n))
		{
			st.execute(buildDropTable(n));
		}
	}

	private String buildDropTable(String table) {
		return "DROP TABLE "+table+";";
	}

	/**
	 * This is also the base for every other derived table and column name; it returns null for a
	 * reference that is not indexed.
	 */
	public String getTableNameFinal(
			LimsTableReference ref)
	{
		return mapIdTablename.get(ref);
	}
	String getTableNameInsert(
			LimsTableReference ref)
	{
		return mapIdTablename.get(ref)+"_inserts";
	}
	String getTableNameInsertCache(
			LimsTableReference ref)
	{
		return mapIdTablename.get(ref)+"_cacheinserts";
	}
	String getTableNameDelete(
			LimsTableReference ref)
	{
		return mapIdTablename.get(ref)+"_deletes";
	}
	String getTableNameDeleteCache(
			LimsTableReference ref)
	{
		return mapIdTablename.get(ref)+"_cachedeletes";
	}

	/**
	 * Writes one column for each attribute, as the prefix plus the short name, in the order of
	 * getAttributeList. The two source columns come last and form the primary key. Code that fills
	 * these tables by position relies on this order.
	 */
	public String buildCreateInsertTable(
			String tableName,
			LimsTableReference tableRef,
			DocumentObjectLimsTableDeclaration decl, boolean isTrackingTable) throws SQLException {

		if (!checkValidID(tableName))
			throw new SQLException("The name of the table is invalid: \""+tableName+"\"");

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append("(\n");
		
		boolean needComma=false;
		for (LimsAttributeID shortName : decl.getAttributeList()) {
			LimsAttributeDeclaration adecl = decl.getAttribute(shortName);
			
			if (!checkValidID(shortName.getShortName()))
				throw new SQLException("The ID of the table column is invalid: "+shortName);
			
			if (needComma)
				sb.append(",\n");
			
			sb.append("userattr_"+shortName);
			sb.append(" ");
			sb.append(toSQLType(adecl.type));
			
			needComma=true;
		}

		if (needComma)
			sb.append(",\n");
		sb.append(getColNameDocumentID(tableRef)+" VARCHAR(3000) NOT NULL,\n");
		sb.append(getColNameObjectNum(tableRef)+" INTEGER NOT NULL,\n");
		sb.append("PRIMARY KEY ("+getSourcePrimaryKey(tableRef)+")\n");
		sb.append(");\n");

		return sb.toString();
	}

	/**
	 * Delete rows name the deleting document first, then the source document and record number of
	 * the record being deleted. The last two columns use the same names as in the insert tables,
	 * so buildFinalTable can compare keys across both.
	 */
	public String buildCreateDeleteTable(
			String tableName,
			LimsTableReference tableRef) throws SQLException {

		if (!checkValidID(tableName))
			throw new SQLException("The name of the table is invalid: \""+tableName+"\"");

		return "CREATE TABLE "+tableName+" (\n"+
				getColNameDeleteDocumentID(tableRef)+" VARCHAR(3000) NOT NULL,\n" +
				getColNameDocumentID(tableRef)+" VARCHAR(3000) NOT NULL,\n" +
				getColNameObjectNum(tableRef)+" INTEGER NOT NULL,\n" +
				");";
	}

	/**
	 * Types are matched by identity against each type's shared instance. Text and citation both
	 * map to VARCHAR(32768), and time is stored as a BIGINT long. Any other type throws.
	 */
	public static String toSQLType(LimsAttributeType type) throws RuntimeException
	{
		String s;
		if(type==LimsAttributeTypeText.getInstance()) {
			s = "VARCHAR(32768)";
		} else if (type==LimsAttributeTypeCitation.getInstance()) {
			s = "VARCHAR(32768)";
		} else if (type==LimsAttributeTypeInteger.getInstance()) {
			s = "INTEGER";
		} else if (type==LimsAttributeTypeBoolean.getInstance()) {
			s = "BOOLEAN";
		} else if (type==LimsAttributeTypeDecimal.getInstance()) {
			s = "DECIMAL";
		} else if (type==LimsAttributeTypeTime.getInstance()) {
			s = "BIGINT";
		} else {
			throw new RuntimeException("Unsupported type "+type);
		}
		return s;
	}


	/**
	 * Each document is processed in full, including its own final-table rebuild and index store,
	 * before the next one starts.
	 */
	@Override
	public void addDocument(Collection<LabstoryDocument> allDocs) throws IOException {
		for (LabstoryDocument doc : allDocs) {
			addDocument(doc);
		}
	}

	/**
	 * The document is always removed first, so resubmitting it replaces its data and does not add
	 * to it. Its declared tables are recreated empty, which wipes rows that other documents had
	 * inserted. Each document that references this one is therefore run through the insert and
	 * delete pass again. Every table touched is collected in one set, so each final table is
	 * rebuilt once at the end.
	 */
	@Override
	public void addDocument(LabstoryDocument doc) throws IOException {
		
		System.err.println("adding doc "+doc.info.documentID);

		try {
			TreeSet<LimsTableReference> tablesNeedingFinalTable = new TreeSet<LimsTableReference>();
			
			//Always remove this document first
			removeDocumentNoRebuild(doc.info.documentID,tablesNeedingFinalTable);
			
			//Templates are not recorded at all
			if (!doc.info.isTemplate) {

				// These references are recorded so that a later resubmission of a referenced
				// document can find this one.
				insertTableReferences(doc);
				
				//Find tables declared in this document
				HashMap<String,DocumentObjectLimsTableDeclaration> tableDecl = new HashMap<String, DocumentObjectLimsTableDeclaration>();
				// Keyed by object name; if two declarations share a name, the later one wins.
				for (DocumentObject dob : doc.getObjects()) {
					if (dob instanceof DocumentObjectLimsTableDeclaration) {
						tableDecl.put(dob.name, (DocumentObjectLimsTableDeclaration) dob);
					}
				}
				
				for (String objectName : tableDecl.keySet())
				{
					LimsTableReference tableRef = new LimsTableReference(new DocumentObjectID(doc.info.documentID, objectName));
					DocumentObjectLimsTableDeclaration decl=tableDecl.get(objectName);

					//Tables are always recreated every time the document is submitted
					createTable(tableRef, decl);
					
					tablesNeedingFinalTable.add(tableRef);
				}
				
				//Add data to tables
				doInsertsAndDeletes(doc, tablesNeedingFinalTable);
				
				//Re-add all other documents that reference this document
				for (DocumentID id : getDocumentsReferencingTable(doc.info.documentID)) {
					if (!id.equals(doc.info.documentID)) {
						
						System.err.println("also need to do: "+id);
		
						// The other document is loaded from client storage, and its rows are
						// written against the tables that now exist.
						LabstoryDocument otherdoc = client.storage.getDocument(id);
						doInsertsAndDeletes(otherdoc, tablesNeedingFinalTable);
						
					}
				}

			}
			
			//Rebuild all final tables needed, now they have all their insert and delete statements in place.
			for (LimsTableReference ref : tablesNeedingFinalTable)
				buildFinalTable(ref);
		} catch (SQLException e) {
			throw new IOException(e);
		}
		
		storeIndex();
	}

	/**
	 * Clears every row this document had written to any insert or delete tracking table, then
	 * writes them again. This makes the pass safe to repeat for the same document. Record IDs are
	 * assigned before inserting, so every row has a usable key.
	 */
	private void doInsertsAndDeletes(LabstoryDocument doc, TreeSet<LimsTableReference> tablesNeedingFinalTable) throws SQLException{
		

		System.err.println("do inserts and deletes: "+doc.info.documentID);
		
		//Delete any previous entries from this document in all tables
		for (LimsTableReference tableRef : mapIdTablename.keySet()) {
			String tableName = getTableNameInsert(tableRef);
			PreparedStatement stDelete = db.prepareStatement("DELETE FROM "+tableName+" WHERE "+getColNameDocumentID(tableRef)+"=?");
			stDelete.setString(1, doc.info.documentID.toString());
			stDelete.execute();
			stDelete.close();
		}
		for (LimsTableReference tableRef : mapIdTablename.keySet()) {
			String tableName = getTableNameDelete(tableRef);
			PreparedStatement stDelete = db.prepareStatement("DELETE FROM "+tableName+" WHERE "+getColNameDeleteDocumentID(tableRef)+"=?");
			stDelete.setString(1, doc.info.documentID.toString());
			stDelete.execute();
			stDelete.close();
		}
		

		System.err.println("deletes done  "+tablesNeedingFinalTable);
		
		//Assign IDs to records that lack one.
		assignRecordIDs(doc);

		//Go through and insert records
		for (DocumentObject dob : doc.getObjects()) {
			if (dob instanceof DocumentObjectLimsInsertRecords) {
				handleInsertRecords(doc, (DocumentObjectLimsInsertRecords)dob, tablesNeedingFinalTable);

			} else if(dob instanceof DocumentObjectLimsDeleteRecords) {
				//delete statements
				handleDeleteRecords(doc.info.documentID, (DocumentObjectLimsDeleteRecords)dob, tablesNeedingFinalTable);
			}
		}
		
		System.err.println("through with doc");
	}

	
	
	/**
	 * Builds a statement with one placeholder for each column. For example, numValues=3 gives
	 * "INSERT INTO t VALUES (?,?,? );". Zero is rejected because it would produce an empty value
	 * list.
	 */
	private String buildInsert(String tableName, int numValues) {
		if (numValues==0)
			throw new RuntimeException("Cannot build an insert expression with 0 values");
		StringBuilder sbInsert=new StringBuilder();
		sbInsert.append("INSERT INTO ");
		sbInsert.append(tableName);
		sbInsert.append(" VALUES (");
		for (int i=0; i<numValues;i++) {
			if (i==0)
				sbInsert.append("?");
			else
				sbInsert.append(",?");
		}
		sbInsert.append(" );");
		return sbInsert.toString();
	}
	
	/**
	 * Chooses the JDBC setter from the declared type and casts the value to the matching value
	 * class. A null value is written as SQL NULL with the matching SQL type. Citations are stored
	 * as their string form.
	 */
	public static void setValue(PreparedStatement stInsert, LimsAttributeType type, LimsAttributeValue value, int i) throws SQLException {
		if (type==LimsAttributeTypeBoolean.getInstance()) {
			if (value!=null) {
				LimsAttributeValueBoolean castValue = ((LimsAttributeValueBoolean)value);
				stInsert.setBoolean(i,castValue.getValue());
			} else
				stInsert.setNull(i, Types.BOOLEAN);
		} else if (type==LimsAttributeTypeInteger.getInstance()) {
			if (value!=null) {
				LimsAttributeValueInteger castValue = ((LimsAttributeValueInteger)value);
				stInsert.setInt(i,castValue.getValue());
			} else
				stInsert.setNull(i, Types.INTEGER);
		} else if (type==LimsAttributeTypeDecimal.getInstance()) {
			if (value!=null) {
				LimsAttributeValueDecimal castValue = ((LimsAttributeValueDecimal)value);
				stInsert.setBigDecimal(i,castValue.getValue());
			} else
				stInsert.setNull(i, Types.DECIMAL);
		} else if (type==LimsAttributeTypeTime.getInstance()) {
			if (value!=null) {
				LimsAttributeValueTime castValue = ((LimsAttributeValueTime)value);
				stInsert.setLong(i,castValue.getValue());
			} else
				stInsert.setNull(i, Types.BIGINT);
		} else if (type==LimsAttributeTypeText.getInstance()) {
			if (value!=null) {
				LimsAttributeValueText castValue = ((LimsAttributeValueText)value);
				stInsert.setString(i,castValue.getValue());
			} else
				stInsert.setNull(i, Types.VARCHAR);
		} else if (type==LimsAttributeTypeCitation.getInstance()) {
			if (value!=null)
				stInsert.setString(i,value.toString());
			else
				stInsert.setNull(i, Types.VARCHAR);
		} else {
			throw new SQLException("Unhandled attribute type "+type);
		}
	}
	
	/**
	 * Inserts only when the target table is declared locally, and then marks that table for
	 * rebuilding. Attributes go to positions 1..n, with the document ID at n+1 and the record
	 * number at n+2. For example, 3 attributes give 5 placeholders, with the ID at 4 and the
	 * number at 5. Subrecords are handled even when the parent's table is unknown.
	 */
	private void handleInsertRecord(
			LabstoryDocument doc,
			LimsTableRecord rec,
			TreeSet<LimsTableReference> tablesToRebuild) throws SQLException
	{
		String tableNameTracker = getTableNameInsert(rec.instanceForTable);
		DocumentObjectLimsTableDeclaration tableDecl = mapTableDeclarations.get(rec.instanceForTable);
		if (tableDecl!=null) {
			tablesToRebuild.add(rec.instanceForTable);
			int numAttr=tableDecl.getNumAttributes();

			String sbInsert = buildInsert(tableNameTracker,numAttr+NUM_SOURCEATTR);
			
			//Prepare insert statement
			PreparedStatement stInsert = db.prepareStatement(sbInsert);

			//fill in values
			int i=1;
			for (LimsAttributeID shortName : tableDecl.getAttributeList())
			{
				LimsAttributeDeclaration adecl = tableDecl.getAttribute(shortName);
				LimsAttributeValue value=rec.valueTable.get(shortName);
				
				//use default for nulls for non-nullable fields
				if (!adecl.allowNull && value==null)
					value=adecl.defaultValue;

				setValue(stInsert, adecl.type, value, i);
				i++;
			}
			stInsert.setString(numAttr+1,doc.info.documentID.toString());
			stInsert.setInt(numAttr+2,rec.recordNumber);

			stInsert.execute();
			stInsert.close();
		}
		
		for (LimsTableRecord subrec : rec.subrecord) {
			handleInsertRecord(doc,subrec,tablesToRebuild);
		}

	}

	private void handleInsertRecords(
			LabstoryDocument doc,
			DocumentObjectLimsInsertRecords dob,
			TreeSet<LimsTableReference> tablesToRebuild) throws SQLException
			{
		
		for (LimsTableRecord rec : dob.records)
		{
			handleInsertRecord(doc,rec,tablesToRebuild);
		}

			}
	
	/**
	 * Returns -1 when the document has no insert records, so the first assigned number is 0.
	 */
	private static int getHighestRecordID(LabstoryDocument doc) {
		int objectNum=-1;
		for (DocumentObject dob : doc.getObjects()) {
			if (dob instanceof DocumentObjectLimsInsertRecords) {
				DocumentObjectLimsInsertRecords ob = (DocumentObjectLimsInsertRecords) dob;
				for (LimsTableRecord rec : ob.records)
					objectNum=Math.max(objectNum, getHighestRecordID(rec));
			}
		}
		return objectNum;
	}
	/**
	 * Searches the record and all nested subrecords, depth first.
	 */
	private static int getHighestRecordID(LimsTableRecord rec) {
		int highest=rec.recordNumber;
		for (LimsTableRecord subrec : rec.subrecord)
			highest=Math.max(highest, getHighestRecordID(subrec));
		return highest;
	}
	
	//assign record IDs to records that lack one, or that come from another document
	public static void assignRecordIDs(LabstoryDocument doc) {
		for (DocumentObject dob : doc.getObjects())
			if (dob instanceof DocumentObjectLimsInsertRecords) {
				DocumentObjectLimsInsertRecords ob = (DocumentObjectLimsInsertRecords) dob;
				for (LimsTableRecord rec : ob.records)
					assignRecordIDs(doc,rec);
			}
	}

	/**
	 * Because the highest number is computed again for each record, the new numbers keep
	 * increasing and never repeat. For example, if a document holds record 2 and a copied record
	 * numbered 10 from another document, the copied one gets 11 and its source becomes this
	 * document. A second record lacking a number would then get 12.
	 */
	private static void assignRecordIDs(LabstoryDocument doc, LimsTableRecord rec) {

		if (rec.recordNumber==-1 || !LabnoteUtil.equalsNull(rec.fromDocument,doc.info.documentID)) {
			int objectNum=getHighestRecordID(doc)+1;
			rec.recordNumber=objectNum;
			rec.fromDocument=doc.info.documentID;
		}

		for (LimsTableRecord subrec : rec.subrecord)
			assignRecordIDs(doc,subrec);
	}

	/**
	 * Each referenced record is written once into the delete tracking table of every indexed
	 * table.
	 */
	private void handleDeleteRecords(
			DocumentID documentID,
			DocumentObjectLimsDeleteRecords dob,
			TreeSet<LimsTableReference> tablesToRebuild
			) throws SQLException {
		for (LimsRecordReference rec : dob.getRecords())
		{
			handleDeleteRecord(documentID,rec, tablesToRebuild);
		}
	}

	/**
	 * The deletion is written into every table's delete tracking table, because it is not known
	 * which table holds the record. Each table whose insert reports an affected row is marked for
	 * rebuilding.
	 */
	private void handleDeleteRecord(
			DocumentID documentID,
			LimsRecordReference rec,
			TreeSet<LimsTableReference> tablesToRebuild
			) throws SQLException {

		for (LimsTableReference tableRef : mapTableDeclarations.keySet()) {
			String tableNameDelete = getTableNameDelete(tableRef);

			String sbInsert = buildInsert(tableNameDelete,NUM_DELATTR);
			PreparedStatement stInsert = db.prepareStatement(sbInsert);
			stInsert.setString(1,documentID.toString());
			stInsert.setString(2,rec.getDocumentID().toString());
			stInsert.setInt(3,rec.getRecordNum());

			int affectedRecords = stInsert.executeUpdate();
			stInsert.close();

			//mark table as needing to be rebuilt if something changed
			if (affectedRecords>0)
				tablesToRebuild.add(tableRef);
		}
	}

	/**
	 * Builds the prefixed attribute columns in declaration order, such as "userattr_a,userattr_b".
	 */
	private String buildAttrCommaList(DocumentObjectLimsTableDeclaration tableDecl)
	{
		StringBuilder attrCommaList=new StringBuilder();
		boolean first=true;
		for (LimsAttributeID shortName : tableDecl.getAttributeList())
		{
			if (!first)
				attrCommaList.append(",");
			attrCommaList.append("userattr_"+shortName);
			first=false;
		}
		return attrCommaList.toString();
	}

	/**
	 * Empties the final table and refills it with the union of local and cached inserts. Rows
	 * whose source key appears in either delete table are left out. UNION also drops duplicate
	 * rows. With zero attributes the final table stays empty, and its update time is not changed.
	 */
	void buildFinalTable(LimsTableReference tableRef) throws SQLException {

		DocumentObjectLimsTableDeclaration tableDecl = mapTableDeclarations.get(tableRef);
		if (tableDecl==null)
			throw new SQLException("Table does not exist");
		
	
		String nameFinalTable = getTableNameFinal(tableRef);

		String nameInsertTable = getTableNameInsert(tableRef);
		String nameInsertCacheTable = getTableNameInsertCache(tableRef);

		String nameDeleteTable = getTableNameDelete(tableRef);
		String nameDeleteCacheTable = getTableNameDeleteCache(tableRef);

		Statement st = db.createStatement();
		st.execute("DELETE FROM "+nameFinalTable);

		if (tableDecl.getNumAttributes()!=0) {
		

		//Insert into final table all entries that are not deleted
			String q = "INSERT INTO "+nameFinalTable+" \n" +
				"SELECT * FROM (SELECT * FROM "+nameInsertTable+" UNION (SELECT * FROM "+nameInsertCacheTable+")) \n" +
			"WHERE   ("+getSourcePrimaryKey(tableRef)+") \n" +
			"    NOT IN (SELECT "+getSourcePrimaryKey(tableRef)+" FROM "+nameDeleteTable+") \n" +
			"  AND ("+getSourcePrimaryKey(tableRef)+") \n" +
			"    NOT IN (SELECT "+getSourcePrimaryKey(tableRef)+" FROM "+nameDeleteCacheTable+");"
			;
		st.execute(q);
		st.close();

		setLastTimeUpdated(tableRef, System.currentTimeMillis());
		
		}
	}

	/**
	 * Drops the five SQL tables, removes the stored declaration row and then the map entries. The
	 * names are derived before the map entries are removed, because removing them first would
	 * leave no name to drop.
	 */
	private void dropTable(LimsTableReference ref) throws SQLException
	{
		Statement st = db.createStatement();

		db.dropTableIfExists(getTableNameFinal(ref));
		db.dropTableIfExists(getTableNameInsert(ref));
		db.dropTableIfExists(getTableNameDelete(ref));
		db.dropTableIfExists(getTableNameInsertCache(ref));
		db.dropTableIfExists(getTableNameDeleteCache(ref));

		st.close();

		{		
			//Delete from table
			PreparedStatement sdel = db.prepareStatement("DELETE FROM labstory_table_decl WHERE ref=?");
			sdel.setString(1, ref.toTuple().toString());
			sdel.execute();
			sdel.close();
		}

		mapTableDeclarations.remove(ref);
		mapIdTablename.remove(ref);
	}

	/**
	 * Only clears data and marks tables; rebuilding is left to the caller, so several documents
	 * can be removed before each final table is rebuilt once. Tables declared by the document are
	 * collected first and dropped afterwards, because dropTable changes the map being scanned.
	 */
	public void removeDocumentNoRebuild(DocumentID id, TreeSet<LimsTableReference> tablesToRebuild) throws SQLException {

		deleteTableReferences(id);
		
		//If this document contains any tables, delete them
		LinkedList<LimsTableReference> removeRef=new LinkedList<LimsTableReference>();
		for (LimsTableReference ref : mapTableDeclarations.keySet())
		{
			if (ref.getDocumentID().equals(id))
				removeRef.add(ref);
		}
		for (LimsTableReference ref:removeRef)
		{
			dropTable(ref);
			System.out.println("--- drop table "+ref);
		}

		//Remove entries from buffer tables
		for (LimsTableReference tableRef : mapIdTablename.keySet()) {
			PreparedStatement stDeleteDeleteRecord = db.prepareStatement("DELETE FROM "+getTableNameDelete(tableRef)+" WHERE "+getColNameDeleteDocumentID(tableRef)+"=?;");
			stDeleteDeleteRecord.setString(1, id.toString());
			int numAffected=stDeleteDeleteRecord.executeUpdate();
			stDeleteDeleteRecord.close();
			
			PreparedStatement stDeleteInsertRecord = db.prepareStatement("DELETE FROM "+getTableNameInsert(tableRef)+" WHERE "+getColNameDocumentID(tableRef)+"=?;");
			stDeleteInsertRecord.setString(1, id.toString());
			numAffected+=stDeleteInsertRecord.executeUpdate();
			stDeleteInsertRecord.close();

			//Rebuild table if something changed
			if (numAffected>0) {
				tablesToRebuild.add(tableRef);
			}

		}
	}

	@Override
	public void removeDocument(DocumentID id) throws IOException {
		removeDocument(Collections.singleton(id));
	}

	/**
	 * Removes every document, then rebuilds each affected final table once and stores the index.
	 */
	@Override
	public void removeDocument(Collection<DocumentID> col) throws IOException {
		try {
			TreeSet<LimsTableReference> tablesToRebuild=new TreeSet<LimsTableReference>();
			for (DocumentID id : col)
				removeDocumentNoRebuild(id,tablesToRebuild);
			for (LimsTableReference ref : tablesToRebuild)
				buildFinalTable(ref);

			storeIndex();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("Could not delete document from SQL: "+e.getMessage());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (db!=null) {
			db.close();
			db=null;
		}
	}


	/**
	 * Packages a table's local insert and delete tracking rows, along with its column types and
	 * last-update time, for another client to place into its cache tables. The cache tables
	 * themselves are not included. For an unknown table only hasTable=false is returned.
	 */
	public MessageLimsCacheAnswer createTableCacheMessage(LimsTableReference ref) throws IOException {

		MessageLimsCacheAnswer msg=new MessageLimsCacheAnswer();

		msg.hasTable=true;
		
		//Check if we can send anything anyway
		if (getTableDeclaration(ref)==null) {
			msg.hasTable=false;
			return msg;
		}
		
		try {
			msg.copyTime = getTableLastUpdated().get(ref);
			String insertTableName = getTableNameInsert(ref);

			DocumentObjectLimsTableDeclaration decl = getTableDeclaration(ref);
			for (LimsAttributeID shortName : decl.getAttributeList())
				msg.insertTypes.add(decl.getAttribute(shortName).type);
			
			// The two source columns follow the attribute types, in the same order as the table
			// columns.
			msg.insertTypes.add(LimsAttributeTypeText.getInstance());
			msg.insertTypes.add(LimsAttributeTypeInteger.getInstance());

			Statement st = db.createStatement();
			ResultSet rs = st.executeQuery("SELECT * FROM "+insertTableName+";");

			while (rs.next()) {

				int numAttr = decl.getAttributeList().size();

				// Attribute values are read by column name, and the two source columns by
				// position. For example, with 2 attributes each row has length 4: column 3 goes to
				// row[2] and column 4 to row[3].
				LimsAttributeValue[] row = new LimsAttributeValue[numAttr+2];

				//assume that columns are in the right order
				int colIndex=0;
				for (LimsAttributeID shortName : decl.getAttributeList()) {
					LimsAttributeType type = decl.getAttribute(shortName).type;
					
					LimsAttributeValue value = LimsResultSetNaturalQuery.getValue(rs,type,getAttributeSqlName(shortName));

					row[colIndex]=value;
					colIndex++;
				}
				//note the -1s: 1-based offset because index starts with 1
				row[numAttr+1-1] = new LimsAttributeValueText(rs.getString(numAttr+1));
				row[numAttr+2-1] = new LimsAttributeValueInteger(rs.getInt(numAttr+2));

				msg.rsInsert.add(row);
			}

			rs.close();
			st.close();

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}

		try {
			String insertTableName = getTableNameDelete(ref);

			Statement st = db.createStatement();
			ResultSet rs = st.executeQuery("SELECT * FROM "+insertTableName+";");

			while (rs.next()) {
				// Delete rows always have three values: two document IDs as text and the record
				// number as an integer.
				int numAttr=NUM_DELATTR;
				LimsAttributeValue[] row = new LimsAttributeValue[numAttr];

				row[0] = new LimsAttributeValueText(rs.getString(1));
				row[1] = new LimsAttributeValueText(rs.getString(2));
				row[2] = new LimsAttributeValueInteger(rs.getInt(3));

				msg.rsRemove.add(row);
			}

			rs.close();
			st.close();

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}

		return msg;
	}

	/**
	 * Discards everything received from another party for this table, then rebuilds the final
	 * table from local data only.
	 */
	public void clearCacheAndRebuild(LimsTableReference ref) throws IOException {
		try {
			clearCache(ref);
			buildFinalTable(ref);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());			
		}
	}
	
	/**
	 * Also resets the stored copy time to 0, which shows that the table holds no copied data.
	 */
	private void clearCache(LimsTableReference ref) throws SQLException {
		String cacheInsertTable = getTableNameInsertCache(ref);
		String cacheDeleteTable = getTableNameDeleteCache(ref);

		Statement st = db.createStatement();
		st.execute("DELETE FROM "+cacheInsertTable+";");
		st.execute("DELETE FROM "+cacheDeleteTable+";");
		st.close();
		
		setLastTimeCopyUpdated(ref, 0);
	}
	
	/**
	 * Loads another client's rows into this table's cache tables. If the table is new it is
	 * created from the remote declaration; otherwise the attribute lists and each attribute type
	 * must match, or an IOException is thrown before anything is written. The old cache is
	 * cleared, the rows are inserted, the copy time is stored, and then the final table is
	 * rebuilt.
	 */
	public void insertTableCacheMessage(LimsTableReference tableRef, DocumentObjectLimsTableDeclaration remoteTableDecl, MessageLimsCacheAnswer msg) throws IOException {
		try {
			//if table is unknown, create
			DocumentObjectLimsTableDeclaration localTableDecl = getTableDeclaration(tableRef);
			if (localTableDecl==null)
			{
				System.err.println("Creating table for the first time");
				createTable(tableRef, remoteTableDecl);
				System.out.println("structure: "+remoteTableDecl);
			} else {

				//if table exists, the structures must match
				if (!localTableDecl.getAttributeList().equals(remoteTableDecl.getAttributeList()))
					throw new IOException("Table declaration mismatch (attributes)");
				for (LimsAttributeID shortName : localTableDecl.getAttributeList())
					if (!localTableDecl.getAttribute(shortName).type.equals(remoteTableDecl.getAttribute(shortName).type)) {
						System.err.println("here : "+shortName+"\t"+localTableDecl.getAttribute(shortName).type);
						System.err.println("there : "+shortName+"\t"+remoteTableDecl.getAttribute(shortName).type);

						throw new IOException("Table declaration mismatch (types)");
					}
			}

			//Erase current cache table
			clearCache(tableRef);
			
			//Copy cache contents into db: inserted entries
			String cacheInsertTable = getTableNameInsertCache(tableRef);
			// The number of placeholders comes from the message's type list. Each value is written
			// with its own type, not the type declared locally.
			PreparedStatement stInsertInsertCache=db.prepareStatement(buildInsert(cacheInsertTable,msg.insertTypes.size()));

			for (LimsAttributeValue[] row : msg.rsInsert) {
				for (int i=0; i<row.length; i++)
					setValue(stInsertInsertCache, row[i].getType(), row[i], i+1);
				stInsertInsertCache.execute();
			}

			stInsertInsertCache.close();

			//Copy cache contents into db: deleted entries
			String cacheDeleteTable = getTableNameDeleteCache(tableRef);
			PreparedStatement stInsertDeleteCache=db.prepareStatement(buildInsert(cacheDeleteTable,NUM_DELATTR));

			for (LimsAttributeValue[] row : msg.rsRemove) {
				for (int i=0; i<row.length; i++)
					setValue(stInsertDeleteCache, row[i].getType(), row[i], i+1);
				stInsertDeleteCache.execute();
			}
			stInsertDeleteCache.close();

			//Store received time of last update
			setLastTimeCopyUpdated(tableRef, msg.copyTime);

			//add cache. this is like "commit"
			buildFinalTable(tableRef);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The result set is given this indexer and the shared connection, so it can resolve table and
	 * column names through the helpers below.
	 */
	public LimsResultSet naturalQuery(LimsView view, LimsQuery query, int maxhits) throws IOException {
		return new LimsResultSetNaturalQuery(this, db, view, query, maxhits);
	}

	public LimsResultSet columnQuery(LimsTableReference tableRef, LimsAttributeID column) throws IOException {
		return new LimsResultSetColumnQuery(this, db, tableRef, column);
	}
	
	/**
	 * For example, the short name "mass" becomes "userattr_mass".
	 */
	public static String getAttributeSqlName(LimsAttributeID shortName) {
		return attrPrefix+shortName.getShortName();
	}
	
	public String getColName(LimsAttributeReference a) {
		return getAttributeSqlName(a.getAttribute());
	}
	
	
	/**
	 * Every source column name is prefixed with the table's SQL name. For limstable_0 this gives
	 * limstable_0_sourceDocumentID, limstable_0sourceObjectNum and limstable_0_deleteDocumentID.
	 */
	public String getColNameDocumentID(LimsTableReference tableRef) {
		return getTableNameFinal(tableRef)+"_sourceDocumentID";
	}
	public String getColNameObjectNum(LimsTableReference tableRef) {
		return getTableNameFinal(tableRef)+"sourceObjectNum";
	}
	
	public String getColNameDeleteDocumentID(LimsTableReference tableRef) {
		return getTableNameFinal(tableRef)+"_deleteDocumentID";
	}

	
	/**
	 * The two-column key used in CREATE statements, in the final-table rebuild and in the delete
	 * filter.
	 */
	public String getSourcePrimaryKey(LimsTableReference tableRef) {
		return getColNameDocumentID(tableRef)+","+getColNameObjectNum(tableRef);
	}

	/**
	 * On connecting, a copy is requested for each remote table whose settings turn on continuous
	 * copying.
	 */
	@Override
	public void eventConnectedToServer() throws IOException {
		
		Map<LimsTableReference, DocumentObjectLimsTableDeclaration> map = limsManager.getRemoteTableDeclarations();
		for (LimsTableReference ref : map.keySet()) {
			LimsTableSettings ts = limsManager.getTableSettings(ref);
			if (ts!=null && ts.continuousCopy) {
				limsManager.cacheTable(ref);
			}
		}
		
	}

	/**
	 * Drops every indexed table and clears the stored declarations. The reference table is not
	 * touched.
	 */
	@Override
	public void clearIndex() throws IOException {
		deleteAllTables();
	}
	
	
	/**
	 * Collects the documents that own tables this document inserts into, including through
	 * subrecords, and the documents whose records it deletes. The set removes duplicates, which
	 * keeps the reference inserts from breaking the reference table's primary key.
	 */
	private Collection<DocumentID> getReferencedDocuments(LabstoryDocument doc) {
		HashSet<DocumentID> collection = new HashSet<DocumentID>();
		for (DocumentObject rawob : doc.getObjects()) {
			if (rawob instanceof DocumentObjectLimsInsertRecords) {
				getReferencedDocuments(((DocumentObjectLimsInsertRecords)rawob).records, collection);
			} else if(rawob instanceof DocumentObjectLimsDeleteRecords) {
				DocumentObjectLimsDeleteRecords delob = (DocumentObjectLimsDeleteRecords)rawob;
				for (LimsRecordReference ref : delob.getRecords())
					collection.add(ref.getDocumentID());
			}
		}
		return collection;
	}
	
	private void getReferencedDocuments(Collection<LimsTableRecord> recs, Set<DocumentID> collection) {
		for (LimsTableRecord rec : recs) {
			collection.add(rec.instanceForTable.getDocumentID());
			getReferencedDocuments(rec.subrecord, collection);
		}
	}
	
	private void deleteTableReferences(DocumentID fromDocumentID) throws SQLException {
		PreparedStatement stDelete = db.prepareStatement("DELETE FROM labstory_table_docreference2 WHERE fromdocid=?");
		stDelete.setString(1, fromDocumentID.toString());
		stDelete.execute();
		stDelete.close();
	}
	
	/**
	 * Writes one reference row for each distinct document returned by getReferencedDocuments. A
	 * document that inserts into its own tables gets a reference to itself.
	 */
	private void insertTableReferences(LabstoryDocument fromDocument) throws SQLException {

		DocumentID fromDocumentID = fromDocument.info.documentID;
		
		PreparedStatement stInsert = db.prepareStatement("INSERT INTO labstory_table_docreference2 VALUES(?,?);");
		for (DocumentID toDocumentID : getReferencedDocuments(fromDocument)) {
			stInsert.setString(1, fromDocumentID.toString());
			stInsert.setString(2, toDocumentID.toString());
			stInsert.execute();
		}
		stInsert.close();

	}

	/**
	 * Returns the documents whose stored references name the given document as the target; the
	 * first column holds the referring document.
	 */
	private Collection<DocumentID> getDocumentsReferencingTable(DocumentID toDocumentID) throws SQLException {
		LinkedList<DocumentID> list=new LinkedList<DocumentID>();
		PreparedStatement st = db.prepareStatement("SELECT * FROM labstory_table_docreference2 WHERE todocid=?;");
		st.setString(1, toDocumentID.toString());
		ResultSet rs = st.executeQuery();
		while (rs.next()) {
			list.add(new DocumentID(rs.getString(1)));
		}
		st.close();
		rs.close();
		return list;
	}


	/* Find the LimsTableReference (e.g. the actual Document and tablename in it) that a record refers to.
	 * Slow because we have to check all tables.
	 */
	public LimsTableReference getTableForInsert(LimsRecordReference ref) throws SQLException {
		
		for (LimsTableReference tableRef : mapIdTablename.keySet())
		{
			PreparedStatement stDelete = db.prepareStatement("SELECT "+getColNameDocumentID(tableRef)+","+getColNameObjectNum(tableRef)+" FROM "+getTableNameFinal(tableRef)+" WHERE "+getColNameDocumentID(tableRef)+"=? AND "+getColNameObjectNum(tableRef)+"=?");
			stDelete.setString(1, ref.getDocumentID().toString());
			stDelete.setInt(2, ref.getRecordNum());
			ResultSet rs = stDelete.executeQuery();
			boolean hasEntry = rs.next();
			rs.close();
			stDelete.close();
			if (hasEntry)
				return tableRef;
		}
		return null;
		
	}
	
	/**
	 * Fills in the table reference on the argument if it is missing, and returns a SQL condition
	 * that matches the referenced record's key. The literal FALSE is returned when the record is
	 * not found or the lookup fails, so the condition matches nothing.
	 */
	public String buildQR(RecordRefQR qr) {
		if (qr.tableRef==null) {
			try {
				qr.tableRef = getTableForInsert(qr.recRef);
			} catch (SQLException e) {
				e.printStackTrace();
				return "FALSE";
			}
			if (qr.tableRef==null)
				return "FALSE";
		}
		return
				getColNameDocumentID(qr.tableRef)+"="+escapeString(qr.recRef.getDocumentID().toString())+" AND "+
				getColNameObjectNum(qr.tableRef)+"="+qr.recRef.getRecordNum();		
	}
	
	/**
	 * Uses commons-lang escapeSql, which doubles single quotes, then wraps the result in quotes.
	 * For example, O'Neil becomes 'O''Neil'.
	 */
	public static String escapeString(String s) {
		return '\''+StringEscapeUtils.escapeSql(s)+'\'';
	}
	
	
}
