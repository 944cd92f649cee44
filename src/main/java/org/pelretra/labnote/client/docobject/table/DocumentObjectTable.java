/*
 * Holds a table as a list of rows of LimsAttributeValue cells plus separate row-name and
 * column-name lists. The table's size is the size of the name lists, so every mutator keeps the
 * number of cell rows equal to rowNames and each row's length equal to colNames. Content is saved
 * to a TupleFormat as colnames, rownames and a flat row-major cells tuple, and is read back from
 * that form or from a tab-separated CSV content tuple through TableIoCSV. Row and column edits
 * renumber names that were the series 1, 2, 3..., and a nested merger combines two edited tables
 * against their common root.
 */
package org.pelretra.labnote.client.docobject.table;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.MergePolicy;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class DocumentObjectTable extends DocumentObject implements Serializable{

    /**
     * One inner list per row, indexed as cells[row][column] by getData and setData.
     */
    private ArrayList<ArrayList<LimsAttributeValue>> cells = new ArrayList<ArrayList<LimsAttributeValue>>();
    private ArrayList<String> rowNames = new ArrayList<String>();
    private ArrayList<String> colNames = new ArrayList<String>();
    
    
    /**
     * Rows go in first while no columns exist, so they start as empty lists, and the column insert
     * then adds three empty text cells to each. Because both name lists start empty, they count as
     * series, which gives rows "1","2" and columns "1","2","3".
     */
    public DocumentObjectTable(){
        insertRows(0, 2);
        insertColumns(0, 3);
    }
    
    /**
     * Settings for the CSV form stored under a content tuple: quoted, tab-separated, with the
     * first row and the first column holding names.
     */
    private TableIoSettingsCSV getCSVsettings(){
	TableIoSettingsCSV settings=new TableIoSettingsCSV();
	settings.useCitationMarks=true;
	settings.hasColNames=true;
	settings.hasRowNames=true;
	settings.separatorCharacter='\t';
	return settings;
    }

    
    
    
    @Override
    public void fromTuple(TupleFormat tf){
	// Without a content tuple the structured form is read. Element 0 of each named tuple is its
	// tag, so names and cells start at index 1.
	if(tf.findTuple("content")==null){
	    System.out.println(tf.toString());
	    clearContent();
	    TupleFormat t=tf.findTuple("colnames");
	    int i;
	    for(i=1;i<t.numElement();i++)
		    colNames.add(t.getString(i));
	    t=tf.findTuple("rownames");
	    for(i=1;i<t.numElement();i++)
		    rowNames.add(t.getString(i));
	    int nrow=rowNames.size();
	    int ncol=colNames.size();
	    t=tf.findTuple("cells");
	    int pos=1;
	    cells=new ArrayList<ArrayList<LimsAttributeValue>>(nrow);
	    // A cells tuple of the wrong length leaves the table with no rows or columns rather than a
	    // partial grid. For example, 2 rows and 3 columns need 7 elements: the tag plus 6 values.
	    if(t==null || t.numElement()!=nrow*ncol+1){
		System.err.println("Corrupt table object "+t);
		colNames=new ArrayList<String>();
		rowNames=new ArrayList<String>();
		return;
	    }
	    for(int curRow=0;curRow<nrow;curRow++){
		ArrayList<LimsAttributeValue> row=new ArrayList<LimsAttributeValue>(ncol);
		cells.add(row);
		for(int curCol=0;curCol<ncol;curCol++){
		    // A plain string becomes a text cell, and any other element is treated as a nested
		    // tuple describing a typed value.
		    Object o=t.getUntyped(pos);
		    LimsAttributeValue val;
		    if(o instanceof String){
			val=new LimsAttributeValueText((String) o);
		    } else
			val=LimsAttributeType.fromTuple((TupleFormat)o);
		    row.add(val);
		    pos++;
		}
	    }
	} else {
	    //Load it as a CSV file
	    String csv=tf.findTuple("content").getString(1);
	    // An import failure is only printed, and the table keeps whatever content it had when the
	    // exception was thrown.
	    try {
		TableIoCSV.importCSV(this, csv, getCSVsettings());
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    
    @Override
    public void toTuple(TupleFormat tf){
	TupleFormat tColNames=new TupleFormat();
	tColNames.addElement("colnames");
	for(String c:colNames)
	    tColNames.addElement(c);
	TupleFormat tRowNames=new TupleFormat();
	tRowNames.addElement("rownames");
	for(String r:rowNames)
	    tRowNames.addElement(r);
	TupleFormat tCells=new TupleFormat();
	tCells.addElement("cells");
	for(int curRow=0;curRow<getNumRows();curRow++){
	    for(int curCol=0;curCol<getNumColumns();curCol++){
		LimsAttributeValue val=getData(curRow, curCol);
		// Text cells are written as bare strings so that fromTuple reads them back as
		// LimsAttributeValueText; other values are written as tuples from LimsAttributeType.
		if(val instanceof LimsAttributeValueText){
		    tCells.addElement(((LimsAttributeValueText)val).getValue());
		} else {
		    tCells.addElement(LimsAttributeType.toTuple(val));
		}
	    }
	}
	
	tf.addElement(tColNames);
	tf.addElement(tRowNames);
	tf.addElement(tCells);
    }
    
    
    /**
     * True when the list reads "1", "2", ... exactly from the start. An empty list also counts, so
     * a table without names gets numbered names on its first insert.
     */
    private static boolean isSeries(ArrayList<String> list){
	int i=1;
	for(String s:list){
	    if(!s.equals(""+i))
		return false;
	    i++;
	}
	return true;
    }
    /**
     * Replaces the contents with "1" to "n" and keeps the size; for example, three entries become
     * "1", "2", "3".
     */
    private static void fillSeries(ArrayList<String> list){
	int cnt=list.size();
	list.clear();
	int num=1;
	for(int i=0;i<cnt;i++){
	    list.add(Integer.toString(num));
	    num++;
	}
    }
    
    
    public int getNumRows(){
	return rowNames.size();
    }
    
    public int getNumColumns(){
	return colNames.size();
    }
    
    
    
    public void insertRows(int index, int count){
	if(index<0 || index>getNumRows())
	    throw new RuntimeException("Bad index");
	// The series check runs before inserting because the placeholder names break the series. The
	// placeholders stay, as the insertion index in text form, only when the old names were not a
	// series.
	boolean isSeries=isSeries(rowNames);
	for (int n=0;n<count;n++){
	    // Each of the count rows goes in at the same index, ending up in front of the row
	    // previously there. Each new row gets one empty text cell per current column.
	    rowNames.add(index, ""+index);
	    ArrayList<LimsAttributeValue> newrow=new ArrayList<LimsAttributeValue>();
	    for(int i=0;i<getNumColumns();i++)
		newrow.add(new LimsAttributeValueText(""));
	    cells.add(index, newrow);
	}
	if(isSeries)
	    fillSeries(rowNames);
    }
    
    public void insertColumns(int index, int count){
	if(index<0 || index>getNumColumns())
	    throw new RuntimeException("Bad index");
	// This follows the same scheme as insertRows. The new empty cell is inserted into every
	// existing row so that row lengths stay equal to colNames.
	boolean isSeries=isSeries(colNames);
	for (int n=0;n<count;n++){ 
	    colNames.add(index, ""+index);
	    for(ArrayList<LimsAttributeValue> row:cells){
		row.add(index, new LimsAttributeValueText(""));
	    }
	}
	if(isSeries)
	    fillSeries(colNames);
    }
    
    
    
    /**
     * Out-of-range coordinates give null here, while setData throws for them.
     */
    public LimsAttributeValue getData(int row, int column){
	if(row<0 || column<0 || row>=getNumRows() || column>=getNumColumns())
	    return null;
	return cells.get(row).get(column);
    }
    
    public void setData(int row, int column, LimsAttributeValue s){
	if(row<0 || row>=getNumRows() || column<0 || column>=getNumColumns())
	    throw new RuntimeException("Index out of range ("+row+","+column+") vs ("+getNumRows()+","+getNumColumns()+")");
	    
	ArrayList<LimsAttributeValue> arr=cells.get(row);
	// Replaces the cell in place; removing and then adding leaves the row length unchanged.
	arr.remove(column);
	arr.add(column, s);
    }
    
    /**
     * There is no range check, so an index outside colNames raises the list's
     * IndexOutOfBoundsException. setRowName silently ignores such an index.
     */
    public void setColumnName(int index, String string){
	colNames.remove(index);
	colNames.add(index, string);
    }
    public void setRowName(int index, String string){
	if(rowWithinRange(index)){
	    rowNames.remove(index);
	    rowNames.add(index, string);
	}
    }
    private boolean columnWithinRange(int index){
	return (index>=0 && index<getNumColumns());
    }
    private boolean rowWithinRange(int index){
	return (index>=0 && index<getNumRows());
    }

    public void removeColumn(int index, int count){
	// Each pass removes the column now at index, so count adjacent columns go. Passes beyond the
	// last column do nothing. Series names are renumbered afterwards, so removing the second of
	// 1,2,3 gives 1,2.
	boolean isSeries=isSeries(colNames);
	for(int i=0;i<count;i++){
	    if(columnWithinRange(index)){
		colNames.remove(index);
		for(ArrayList<LimsAttributeValue> row:cells){
		    row.remove(index);
		}
	    }
	}
	if(isSeries)
	    fillSeries(colNames);
    }
    public void removeRow(int index, int count){
	// Same scheme as removeColumn, applied to whole rows and rowNames.
	boolean isSeries=isSeries(rowNames);
	for(int i=0;i<count;i++){
	    if(rowWithinRange(index)){
		cells.remove(index);
		rowNames.remove(index);
	    }
	}
	if(isSeries)
	    fillSeries(rowNames);
    }




    public void clearContent() {
	rowNames.clear();
	colNames.clear();
	cells.clear();
    }




    /**
     * Names are numbered from 1 and every cell is empty text; for example, 2 by 3 gives rows
     * "1","2" and columns "1","2","3".
     */
    public void allocateTable(int numRows,int numCols) {
	clearContent();
	int i;
	for(i=0;i<numRows;i++)
		rowNames.add(""+(i+1));
	for(i=0;i<numCols;i++)
		colNames.add(""+(i+1));
	for(i=0;i<numRows;i++){
	    ArrayList<LimsAttributeValue> onerow=new ArrayList<LimsAttributeValue>(numCols);
	    for(int j=0;j<numCols;j++)
		onerow.add(new LimsAttributeValueText(""));
	    cells.add(onerow);
	}
    }


    /**
     * Consumes and modifies the given lists. Short rows are padded with empty strings, and the
     * header row and the leading name fields are removed from them.
     */
    public void setTable(LinkedList<LinkedList<String>> rows,boolean hasRowNames, boolean hasColNames) {
	clearContent();
	
	//Equalize rows to same length in table
	int maxCol=0;
	for(List<String> r:rows)
	    if(r.size()>maxCol)
		maxCol=r.size();
	for(List<String> r:rows){
	    while(r.size()<maxCol)
		r.add("");
	}
	
	//Check what is given
	if(hasColNames && !rows.isEmpty()){
	    // The first row becomes the column names, minus its corner field when rows also carry
	    // names.
	    LinkedList<String> names=rows.removeFirst();
	    if(hasRowNames)
		names.removeFirst();
	    colNames.addAll(names);
	} else {
	    // Without a header, columns are numbered from 0, with one column left for row names when
	    // present. For example, rows of width 4 with row names give columns "0","1","2".
	    for(int i=0;i<(hasRowNames && maxCol>0 ? maxCol-1 : maxCol);i++)
		colNames.add(""+i);
	}
	// Row names are taken only when the first remaining row is non-empty. Otherwise rows are
	// numbered from 0, unlike the 1-based series of insertRows.
	if(hasRowNames && !rows.isEmpty() && !rows.getFirst().isEmpty()){
	    for(LinkedList<String> r:rows)
		rowNames.add(r.removeFirst());
	} else {
	    int numRow=rows.size();
	    for(int i=0;i<numRow;i++)
		rowNames.add(""+i);
	}
	
	//Store content
	for(List<String> r:rows){
	    ArrayList<LimsAttributeValue> newrow=new ArrayList<LimsAttributeValue>();
	    for(String s:r)
		newrow.add(new LimsAttributeValueText(s));
	    cells.add(newrow);
	}
    }


    public String getColName(int col) {
	return colNames.get(col);
    }
    public String getRowName(int row) {
	return rowNames.get(row);
    }
    
    
    @Override
    public void getSearchFullText(StringBuilder sb){
	// Appends each cell's string form and a space, row by row; row and column names are not
	// included.
	for(int i=0;i<getNumRows();i++)
	    for(int j=0;j<getNumColumns();j++){
		sb.append(getData(i,j));
		sb.append(" ");
	    }
    }
    


	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectTable.DocumentObjectMergerTable();
	}
	
	/**
	 * Merges two descendants a and b of root. The row and column counts are merged first. Each
	 * cell and name is then merged when both sides have it, taken from the one side that has it,
	 * or else taken from root.
	 */
	private static class DocumentObjectMergerTable extends DocumentObjectMerger<DocumentObjectTable>{
		@Override
		public DocumentObject merge(MergeReport report, 
				DocumentObjectTable a, DocumentObjectTable b, DocumentObjectTable root) throws MergePolicy.MergeException {
			int numColumns=DocumentMerging3way.mergeFields(report, "#columns",
					a.getNumColumns(), b.getNumColumns(), root.getNumColumns());
			int numRows=DocumentMerging3way.mergeFields(report,"#rows",
					a.getNumRows(), b.getNumRows(), root.getNumRows());
			
			DocumentObjectTable mergeOb=new DocumentObjectTable();
			mergeOb.allocateTable(numRows, numColumns);
			
			for(int row=0;row<numRows;row++)
				for(int column=0;column<numColumns;column++){
					if(inRange(a,row,column)){
						if(inRange(b,row,column)){
							mergeOb.setData(row, column, DocumentMerging3way.mergeFields(report, "cell value", a.getData(row,column),
									b.getData(row,column),
									root.getData(row, column)));
						} else {
							mergeOb.setData(row, column, a.getData(row,column));
						}
					} else {
						if(inRange(b,row,column)){
							mergeOb.setData(row, column, b.getData(row,column));
						} else {
							// Neither side has this cell; root.getData gives null if root lacks it
							// too.
							mergeOb.setData(row, column, root.getData(row,column));
						}
					}
				}
			
			for(int row=0;row<numRows;row++){
				if(row<a.getNumRows()){
					if(row<b.getNumRows()){
						// root has no name at this index when both sides added the row, so null is
						// passed as the base value.
						mergeOb.setRowName(row, DocumentMerging3way.mergeFields(report, "row name", a.getRowName(row), b.getRowName(row), row<root.getNumRows() ? root.getRowName(row) : null));
					} else {
						mergeOb.setRowName(row, a.getRowName(row));
					}
				} else {
					if(row<b.getNumRows()){
						mergeOb.setRowName(row, b.getRowName(row));
					} else {
						mergeOb.setRowName(row, root.getRowName(row));
					}
				}
			}
			for(int col=0;col<numColumns;col++){
				if(col<a.getNumColumns()){
					if(col<b.getNumColumns()){
						// Column names follow the same rule as the row names above.
						mergeOb.setColumnName(col, DocumentMerging3way.mergeFields(report, "column name", a.getColName(col), b.getColName(col), col<root.getNumColumns() ? root.getColName(col) : null));
					} else {
						mergeOb.setColumnName(col, a.getColName(col));
					}
				} else {
					if(col<b.getNumColumns()){
						mergeOb.setColumnName(col, b.getColName(col));
					} else {
						mergeOb.setColumnName(col, root.getColName(col));
					}
				}
			}
			
			return mergeOb;
		}
		
		/**
		 * Checks upper bounds only; merge never passes negative indexes.
		 */
		boolean inRange(DocumentObjectTable t, int row, int col){
			return row<t.getNumRows() && col<t.getNumColumns();
		}
		
	}




	@Override
	public void getBlobReferences(Set<BlobID> refs) {
	    //Tables reference no blobs
	}


	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Sizes are 0 to 19 rows and 0 to 49 columns. The write loop is skipped when either size
		// is 0.
		allocateTable((int)(Math.random()*20), (int)(Math.random()*50));
		for(int i=0;i<1000 && getNumRows()>0 && getNumColumns()>0;i++){
			int row=(int)(Math.random()*(getNumRows()-1));
			int col=(int)(Math.random()*(getNumColumns()-1));
			setData(row,col,new LimsAttributeValueText(LabstoryTestUtil.randomString(20)));
		}
	}


	@Override
	public boolean equals(Object obj) {
		boolean result=false;
		// Beyond the base check, the sizes, both name lists and every cell must be equal; the
		// first differing cell returns false.
		if(documentObjectEquals(obj)){
			DocumentObjectTable other=(DocumentObjectTable)obj;
			if(getNumColumns()==other.getNumColumns() && getNumRows()==other.getNumRows() &&
					rowNames.equals(other.rowNames) && colNames.equals(other.colNames)){
				for(int row=0;row<getNumRows();row++)
					for(int col=0;col<getNumColumns();col++){
						if(!(getData(row, col).equals(other.getData(row, col))))
							return result;
					}
				result=true;
			}
		}
		return result;
	}

	

	/**
	 * Gives -1 when no column has that name; with duplicate names, the first match wins.
	 */
	public int getIndexOfColumn(String n) {
		return colNames.indexOf(n);
	}
	/**
	 * Read-only views, so later changes to the table show through them.
	 */
	public List<String> getColNames(){
		return Collections.unmodifiableList(colNames);
	}
	public List<String> getRowNames(){
		return Collections.unmodifiableList(rowNames);
	}
	
}
