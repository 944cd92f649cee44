/*
 * Converts between a DocumentObjectTable and delimited text. exportCSV writes an optional header
 * line and optional row-name fields, passing each value through appendCell. importCSV splits the
 * text into lines and fields, undoing quotes and backslash escapes, then hands the rows to
 * DocumentObjectTable.setTable, which strips the names as the same settings describe.
 */
package org.pelretra.labnote.client.docobject.table;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;

public class TableIoCSV {


    /**
     * Writes what importCSV reads back with the same settings: a backslash escapes a backslash,
     * and the quote mark when quoting or the separator when not.
     */
    public static String exportCSV(DocumentObjectTable table,TableIoSettingsCSV settings){
	StringBuilder sb=new StringBuilder();
	
	if(settings.hasColNames){
	    boolean first=true;
	    // With both name kinds, an empty corner cell keeps header fields aligned with data
	    // columns.
	    if(settings.hasRowNames){
		appendCell(sb,"",settings);
		first=false;
	    }
	    for(String s:table.getColNames()){
		if(!first)
		    sb.append(settings.separatorCharacter);
		first=false;
		appendCell(sb,s,settings);
	    }
	    sb.append("\n");
	}
	
	for(int row=0;row<table.getNumRows();row++){
	    boolean first=true;
	    if(settings.hasRowNames){
		appendCell(sb,table.getRowName(row),settings);
		first=false;
	    }
	    for(int col=0;col<table.getNumColumns();col++){
		if(!first)
		    sb.append(settings.separatorCharacter);
		first=false;
		// Cells are written through String.valueOf, so a typed value appears in its toString form.
		appendCell(sb,table.getData(row,col),settings);
	    }
	    sb.append("\n");
	}
	
	return sb.toString();
    }
    
    private static void appendCell(StringBuilder sb,Object cell,TableIoSettingsCSV settings){
	// Any character in this string gets a backslash first. With quotes on, a"b is written as
	// "a\"b", and a backslash is doubled.
	String escaped=settings.useCitationMarks ? "\\\"" : "\\"+settings.separatorCharacter;
	if(settings.useCitationMarks) sb.append('"');
	for(char c:String.valueOf(cell).toCharArray()){
	    if(escaped.indexOf(c)!=-1)
		sb.append('\\');
	    sb.append(c);
	}
	if(settings.useCitationMarks) sb.append('"');
    }
    
    
    
    
    
 
    public static void importCSV(DocumentObjectTable table,File f,TableIoSettingsCSV settings) throws IOException{
	String csv=LabnoteUtil.readFileToString(f);
	importCSV(table,csv,settings);
    }
 
    /**
     * Each line ends one row, so a quoted field cannot span lines; both \r\n and \n end a line.
     */
    public static void importCSV(DocumentObjectTable table,String csv,TableIoSettingsCSV settings) throws IOException{

	LinkedList<LinkedList<String>> rows=new LinkedList<LinkedList<String>>();
	LinkedList<String> currow=new LinkedList<String>();
	
	char citationCharacter='\"';

	String[] lines=csv.split("\\r?\\n");
	
	for(int lineNum=0;lineNum<lines.length;lineNum++){
	    String s=lines[lineNum];
	    

	    int curc=0;
	    while(curc<s.length()){
		char c=s.charAt(curc++);

		// A separator at the start of a field means an empty field. The separator after a field is
		// consumed by the field reading below.
		if(c==settings.separatorCharacter){
		    currow.add("");
		    continue;
		}
		if(settings.useCitationMarks && (c==citationCharacter)){
		    if(c!=citationCharacter)
			throw new IOException("Expecting start-citation mark on line "+(lineNum+1));
		    c=s.charAt(curc++);
		    StringBuilder sb=new StringBuilder();
		    while(c!=citationCharacter){
			// A backslash takes the next character literally, inside or outside quotes.
			if(c=='\\')
			    sb.append(s.charAt(curc++));
			else
			    sb.append(c);
			if(curc==s.length())
			    throw new IOException("Missing \" at end of line");
			c=s.charAt(curc++);
		    }
		    // After the closing quote, the separator is consumed only when at least two characters
		    // remain. A separator that is the line's last character is read by the outer loop as
		    // one more empty field.
		    if(curc<s.length()-1){
			c=s.charAt(curc++);
			if(c!=settings.separatorCharacter){
			    System.err.println("Line: "+s);
			    throw new IOException("Expecting end-citation mark on line "+(lineNum+1));
			}
		    }
		    currow.add(sb.toString());
		} else {
		    //Read as much as we can
		    StringBuilder sb=new StringBuilder();
		    // An unquoted field runs to the next separator or to the line end.
		    while(c!=settings.separatorCharacter){
			if(c=='\\')
			    sb.append(s.charAt(curc++));
			else
			    sb.append(c);
			if(curc==s.length())
			    break;
			c=s.charAt(curc++);
		    }
		    currow.add(sb.toString());
		}
	    }
	    // A blank line gives an empty row, which setTable pads to full width.
	    rows.add(currow);
	    currow=new LinkedList<String>();
	}
	
	table.setTable(rows,settings.hasRowNames,settings.hasColNames);
	System.out.println("hasrow "+settings.hasRowNames);
	System.out.println("row names: "+table.getRowNames());
    }

}
