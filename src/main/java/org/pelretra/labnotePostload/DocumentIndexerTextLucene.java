/*
 * Keeps a Lucene full-text index of lab documents and answers structured document queries against
 * it. Each document becomes one Lucene document with a tokenized contents field plus stored
 * metadata fields: id, dates, author, projects, groups, tags, title, signed state, attribute keys,
 * template flag and one has-field per object type. Each write batch goes through a fresh
 * IndexWriter that is closed at the end, and closing it also drops the cached reader so the next
 * search reopens and sees the changes. Queries are translated recursively from the DocumentQuery
 * tree into Lucene queries, with leaf values sanitized and then parsed on the target field.
 */
package org.pelretra.labnotePostload;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.ClassicAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIndexerText;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ScoredDocument;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAnd;
import org.pelretra.labnote.client.document.query.DocumentQueryAttribute;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.client.document.query.DocumentQueryDocumentID;
import org.pelretra.labnote.client.document.query.DocumentQueryGroup;
import org.pelretra.labnote.client.document.query.DocumentQueryHas;
import org.pelretra.labnote.client.document.query.DocumentQueryIsTemplate;
import org.pelretra.labnote.client.document.query.DocumentQueryNot;
import org.pelretra.labnote.client.document.query.DocumentQueryOr;
import org.pelretra.labnote.client.document.query.DocumentQueryProject;
import org.pelretra.labnote.client.document.query.DocumentQuerySignedState;
import org.pelretra.labnote.client.document.query.DocumentQueryTag;
import org.pelretra.labnote.client.document.query.DocumentQueryTextcontent;
import org.pelretra.labnote.client.document.query.DocumentQueryTitle;

public class DocumentIndexerTextLucene implements DocumentIndexerText {

	/**
	 * Field names are shared between addDocumentToIndex, which writes them, and
	 * convertLabnoteQuery, which searches them; renaming one side alone makes those queries match
	 * nothing.
	 */
	private static final String FIELD_ID = "id";
	private static final String FIELD_CREATED = "created";
	private static final String FIELD_AUTHOR = "author";
	private static final String FIELD_LASTEDIT = "lastedit";
	private static final String FIELD_PROJECTS = "projects";
	private static final String FIELD_GROUPS = "groups";
	private static final String FIELD_TAGS = "tags";
	private static final String FIELD_TITLE = "title";
	
	private static final String FIELD_STATE = "state";
	private static final String FIELD_ATTRIBUTES = "attributes";
	private static final String FIELD_ISTEMPLATE = "istemplate";
	
	//has*
	
	

	public DocumentIndexerTextLucene() {
		// Leaves dir null; init does not index through this instance but creates and registers a
		// separate file-backed indexer.
		dir = null;
	}

	/**
	 * Cached reader and searcher, opened lazily by openReader and discarded by closeReader after
	 * each write so later searches reopen the index.
	 */
	private IndexReader reader;

	private IndexSearcher search;

	private Directory dir;

	/**
	 * Used for the analyzer, writer config and query parsers alike; indexing and querying must
	 * share the analyzer so values tokenize identically on both sides.
	 */
	private final Version version = Version.LUCENE_40;

	private Analyzer analyzer = new ClassicAnalyzer(version);

	/**
	 * The directory can be null if the index is not stored anywhere.
	 */
	private File location = null;

	private DocumentIndexerTextLucene(Directory dir) {
		this.dir = dir;
	}

	/**
	 * Records f as location so openReader can report an empty index while the folder does not
	 * exist yet, and openWriter can create it.
	 */
	public static DocumentIndexerTextLucene createInFile(File f)
			throws IOException {
		DocumentIndexerTextLucene index = new DocumentIndexerTextLucene(
				FSDirectory.open(f));
		index.location = f;
		return index;
	}

	public void init(Client client) throws IOException {

		{
			// migration from old storage directory
			
			File oldLucene = new File(new File(LocalConfigDir.getDataDir(),
					"localstore"), "lucene");
			File localstoreBasedir = new File(LocalConfigDir.getDataDir(),
					"lucene");

			// Moves a lucene folder from the older localstore subdirectory up to the data dir; the
			// result of renameTo is not checked, and the index is opened at the new path either
			// way.
			if (oldLucene.exists()) {
				oldLucene.renameTo(localstoreBasedir);
			}
		}
		File localstoreBasedir = new File(LocalConfigDir.getDataDir(),
				"lucene");

		// The indexer that serves searches is this new file-backed instance, set as the client's
		// text indexer and added to its document indexers, not the instance init was called on.
		DocumentIndexerTextLucene searchIndex = DocumentIndexerTextLucene
				.createInFile(localstoreBasedir);
		client.textIndexer = searchIndex;
		client.addDocumentIndexer(searchIndex);
	}

	/**
	 * Returns false without opening anything when the index folder has never been created, which
	 * search turns into an empty result; otherwise opens the reader once and reuses it until
	 * closeReader.
	 */
	private synchronized boolean openReader() throws IOException {
		if (reader == null) {
			if (location != null && !location.exists())
				return false;
			this.reader = DirectoryReader.open(dir);
			search = new IndexSearcher(reader);
		}
		return true;
	}

	/**
	 * Only the reader is closed; search still points at it, but openReader replaces both on the
	 * next call because reader is null.
	 */
	private synchronized void closeReader() throws IOException {
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}

	/**
	 * Creates the folder first so the directory can be written; CREATE_OR_APPEND builds a new
	 * index on first use and appends afterwards. The caller owns the writer and must pass it to
	 * commitChanges or roll it back.
	 */
	private IndexWriter openWriter() throws IOException {
		if(location!=null) location.mkdirs();

		IndexWriterConfig config = new IndexWriterConfig(version, analyzer);
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		IndexWriter w = new IndexWriter(dir, config);
		return w;
	}

	@Override
	public void addDocument(LabstoryDocument doc) throws IOException {
		addDocument(Arrays.asList(doc));
	}

	@Override
	public void addDocument(Collection<LabstoryDocument> docs)
			throws IOException {

		System.out.println("---- lucene index " + docs.size());
		IndexWriter w = openWriter();
		boolean added = false;
		// All deletes run before any add, so an id already in the index is replaced rather than
		// duplicated; a document listed twice in docs is still added twice.
		try {
			// remove first to prevent duplicate
			for (LabstoryDocument doc : docs) {
				removeDocumentFromIndex(w, doc.info.documentID);
			}

			for (LabstoryDocument doc : docs) {
				addDocumentToIndex(w, doc);
			}
			added = true;
		} finally {
			// On an exception, rollback discards the buffered deletes and adds and closes the
			// writer, so a half-applied batch is not committed; the exception still propagates.
			if (!added) {
				w.rollback();
			}
		}

		// Reached only when every add succeeded; closing the writer commits the batch.
		commitChanges(w);
	}

	@Override
	public void removeDocument(DocumentID id) throws IOException {
		removeDocument(Arrays.asList(id));
	}

	@Override
	public void removeDocument(Collection<DocumentID> docs) throws IOException {
		// A failing delete for one id is printed and skipped inside removeDocumentFromIndex, and
		// the remaining deletes are still committed.
		IndexWriter w = openWriter();
		for (DocumentID id : docs) {
			removeDocumentFromIndex(w, id);
		}
		commitChanges(w);
	}

	private void removeDocumentFromIndex(IndexWriter w, DocumentID id)
			throws IOException {
		try {
			// Matches on the tokenized id field, so the id string passes through createTerm's
			// sanitizing and the analyzer just as it did at index time.
			Query q = convertLabnoteQuery(new DocumentQueryDocumentID(id
					.toString()));
			w.deleteDocuments(q);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing the writer commits its changes; dropping the cached reader makes the next search
	 * reopen the index and see them.
	 */
	private void commitChanges(IndexWriter w) throws IOException {
		w.close();
		closeReader();
	}

	private void addDocumentToIndex(IndexWriter w, LabstoryDocument ldoc)
			throws IOException {
		// Only contents is unstored; every other field is stored so search can read the id back
		// from hits. All fields are TextField, so values are tokenized by the ClassicAnalyzer.
		Document doc = new Document();

		// contents goes to contents field
		doc.add(new TextField("contents", ldoc.getSearchFullText(),
				Field.Store.NO));

		

		DocumentInfo info = ldoc.info;
		
		doc.add(new TextField(FIELD_ID, info.documentID.toString(),
				Field.Store.YES));

		// Creation time in milliseconds is stored as a fixed-width, second-resolution DateTools
		// digit string whose lexical order equals time order; the TermRangeQuery built for
		// DocumentQueryDate relies on that.
		doc.add(new TextField(
				FIELD_CREATED,
				""
						+ DateTools.dateToString(new Date(info.dateCreate),
								DateTools.Resolution.SECOND), Field.Store.YES));
		doc.add(new TextField(FIELD_AUTHOR, info.author.toString(),
				Field.Store.YES));
		// Last edit is stored as the raw number, not a DateTools string; no query in
		// convertLabnoteQuery targets this field.
		doc.add(new TextField(FIELD_LASTEDIT, "" + info.dateLastEdit,
				Field.Store.YES));
		// Joining with spaces turns each element into separate tokens, which createTerm queries
		// can match one at a time.
		doc.add(new TextField(
				FIELD_PROJECTS,//
				collectionToSearchString(info.projects),//
				Field.Store.YES));
		doc.add(new TextField(
				FIELD_GROUPS,//
				collectionToSearchString(info.group),//
				Field.Store.YES));
		doc.add(new TextField(
				FIELD_TAGS,//
				collectionToSearchString(info.tags),//
				Field.Store.YES));

		doc.add(new TextField(
				FIELD_TITLE,//
				info.title,//
				Field.Store.YES));

		doc.add(new TextField(//
				FIELD_STATE,//
				info.revstatus.getSignedState().toString(),//
				Field.Store.YES));

		doc.add(new TextField(
				FIELD_ATTRIBUTES,//
				collectionToSearchString(info.attributes.keySet()), //
				Field.Store.YES));

		doc.add(new TextField(//
				FIELD_ISTEMPLATE,//
				info.isTemplate?"yes":"no",//
				Field.Store.YES));

		{
			// Collects the distinct object types present, so a document with two objects of one
			// type still yields one entry.
			HashSet<String> obtypes=new HashSet<String>();
			for(DocumentObject dob : ldoc.getObjects()){
				String type=DocumentObject.getTypeForClass(dob.getClass());
				obtypes.add(type);
			}
			
			// Every known type name gets a has<type> field set to yes or no, so DocumentQueryHas
			// can match with a plain term.
			for(String s:DocumentObject.getTypeNames()){

				doc.add(new TextField(//
						"has"+s,//
						obtypes.contains(s)?"yes":"no",//
						Field.Store.YES));
			}
		}

		System.err.println("adding lucene " + doc);

		w.addDocument(doc);
	}

	/**
	 * Appends each element's toString plus a trailing space, e.g. [a, b] gives "a b "; an empty
	 * collection gives an empty string.
	 */
	private static <E> String collectionToSearchString(Collection<E> c) {
		StringBuilder sb = new StringBuilder();
		for (E e : c) {
			sb.append(e.toString());
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Parse failures are rethrown as IOException carrying the pretty-printed query, so callers see
	 * a single checked exception type.
	 */
	@Override
	public synchronized List<ScoredDocument> search(int numResult,
			DocumentQuery q) throws IOException {
		try {
			return search(numResult, convertLabnoteQuery(q));
		} catch (ParseException e) {
			System.out.println(e.getMessage());
			throw new IOException("Parse error for query " + q.prettyPrint());
		}
	}

	/**
	 * numResult -1 means a cap of 500 hits; any other value is passed to Lucene as the maximum.
	 * Each hit yields only its stored id and score, in Lucene's score order, and the list is empty
	 * when no index exists yet.
	 */
	public synchronized List<ScoredDocument> search(int numResult, Query q)
			throws IOException {
		LinkedList<ScoredDocument> list = new LinkedList<ScoredDocument>();
		if (openReader()) {
			int i = numResult == -1 ? 500 : numResult;
			TopDocs docs = search.search(q, i);
			for (ScoreDoc sdoc : docs.scoreDocs) {
				Document doc = search.doc(sdoc.doc);
				ScoredDocument res = new ScoredDocument();
				res.id = new DocumentID(doc.get(FIELD_ID));
				res.score = sdoc.score;
				list.add(res);
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * And maps to two MUST clauses, Or to two SHOULD clauses, and Not to match-all minus the
	 * operand, since a query made only of MUST_NOT clauses matches nothing. Leaves become parsed
	 * terms on their field, IsTemplate and Has always search for yes, and an unknown query type
	 * throws RuntimeException.
	 */
	private Query convertLabnoteQuery(DocumentQuery q) throws ParseException {
		final Query result;

		if (q instanceof DocumentQueryAnd) {
			BooleanQuery query = new BooleanQuery();
			result = query;

			query.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryAnd) q)
					.getA()), BooleanClause.Occur.MUST));

			query.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryAnd) q)
					.getB()), BooleanClause.Occur.MUST));
		} else if (q instanceof DocumentQueryOr) {
			BooleanQuery query = new BooleanQuery();
			result = query;

			query.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryOr) q)
					.getA()), BooleanClause.Occur.SHOULD));

			query.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryOr) q)
					.getB()), BooleanClause.Occur.SHOULD));
		} else if (q instanceof DocumentQueryNot) {
			BooleanQuery query = new BooleanQuery();
			result = query;

			query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);

			query.add(new BooleanClause(convertLabnoteQuery(((DocumentQueryNot) q)
					.getA()), BooleanClause.Occur.MUST_NOT));

		} else if (q instanceof DocumentQueryAuthor) {

			result = createTerm(FIELD_AUTHOR,
					((DocumentQueryAuthor) q).getSearchString());

		} else if (q instanceof DocumentQueryGroup) {
			result = createTerm(FIELD_GROUPS,
					((DocumentQueryGroup) q).getSearchString());
		} else if (q instanceof DocumentQueryProject) {
			result = createTerm(FIELD_PROJECTS,
					((DocumentQueryProject) q).getSearchString());
		} else if (q instanceof DocumentQueryTag) {
			result = createTerm(FIELD_TAGS,
					((DocumentQueryTag) q).getSearchString());
		} else if (q instanceof DocumentQueryAttribute) {
			result = createTerm(FIELD_ATTRIBUTES,
					((DocumentQueryAttribute) q).getSearchString());
		} else if (q instanceof DocumentQueryTextcontent) {
			result = createTerm("contents",
					((DocumentQueryTextcontent) q).getSearchString());
		} else if (q instanceof DocumentQueryTitle) {
			result = createTerm(FIELD_TITLE,
					((DocumentQueryTitle) q).getSearchString());
		} else if (q instanceof DocumentQueryIsTemplate) {
			result = createTerm(FIELD_ISTEMPLATE,
					"yes");
		} else if (q instanceof DocumentQueryHas) {
			result = createTerm("has"+
					((DocumentQueryHas) q).getSearchString(),
					"yes");
		} else if (q instanceof DocumentQuerySignedState) {
			result = createTerm(FIELD_STATE,
					((DocumentQuerySignedState) q).getSearchString());
		} else if (q instanceof DocumentQueryDocumentID) {
			result = createTerm(FIELD_ID,
					((DocumentQueryDocumentID) q).getSearchString());
		}else if (q instanceof DocumentQueryDate)
		{
			DocumentQueryDate d=(DocumentQueryDate)q;
			// A missing end becomes null, which TermRangeQuery treats as unbounded; each bound is
			// inclusive only when present, so giving only dateFrom yields created >= dateFrom with
			// no upper limit.
			BytesRef bfrom = datetoBytes(d.dateFrom);
			BytesRef bto = datetoBytes(d.dateTo);

			result=new TermRangeQuery(FIELD_CREATED, bfrom, bto, bfrom != null, bto == null? false: true);
		}
		else {
			throw new RuntimeException("Not supported clause " + q.getClass());
		}
		return result;
	}
	
	/**
	 * Uses the same second resolution as the created field, so range bounds compare lexically
	 * against the stored values.
	 */
	private static BytesRef datetoBytes(Date date)
	{
		return date==null? null : new BytesRef(DateTools.dateToString(date,DateTools.Resolution.SECOND).getBytes());
	}

	/** Replaces every character other than letters, digits and "@-_." by a space before parsing. */
	private Query createTerm(String field, String search) throws ParseException {

		// Characters the classic parser treats as syntax become separators; e.g. "a:b(c)" becomes
		// "a b c " and parses as three terms on field, joined by the parser's default operator.
		StringBuilder sb = new StringBuilder();
		for (char c : search.toCharArray()) {
			if (Character.isLetter(c) || Character.isDigit(c)
					|| "@-_.".indexOf(c) != -1) {
				sb.append(c);
			} else {
				sb.append(' ');
			}
		}

		return new QueryParser(version, field, analyzer).parse(sb.toString());
	}

	/**
	 * Parses a sample range query with the classic parser on a default field and prints the class
	 * and string form of the resulting query.
	 */
	public static void main(String[] args) {

		Version version = Version.LUCENE_40;
		Analyzer analyzer = new ClassicAnalyzer(version);

		{
			QueryParser parser = new QueryParser(version, "foo", analyzer);

			try {
				Query q = parser.parse("date:[13/13/2000 TO 10/1/2000] ");
				System.out.println(q.getClass());
				System.out.println("-" + q + "-");
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void eventConnectedToServer() throws IOException {
	}

	@Override
	public void clearIndex() throws IOException {
		// deleteAll drops every document; commitChanges then commits the empty index and resets
		// the reader.
		IndexWriter w = openWriter();
		w.deleteAll();
		commitChanges(w);
	}
}
