/*
 * Reads one sheet of an .xls or .xlsx workbook, chosen by file extension, into rows of strings and
 * loads them into a DocumentObjectTable through setTable. Each cell becomes text according to its
 * type, and missing rows and cells become empty. When the settings ask for it, fully empty rows
 * and columns are dropped first. getSheetNames opens the workbook the same way to list the sheets
 * that settings.sheetNum indexes.
 */
package org.pelretra.labnote.client.docobject.table;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TableIoExcel {
    
    
    private static Workbook openExcel(File filename) throws IOException{
	Workbook workbook;
	// The extension match ignores case, and any other extension is rejected before the file is
	// opened.
	if(filename.getName().toLowerCase().endsWith(".xls")){
	    workbook=new HSSFWorkbook(new FileInputStream(filename));
	} else 
	if(filename.getName().toLowerCase().endsWith(".xlsx")){
	    workbook=new XSSFWorkbook(new FileInputStream(filename));
	} else 
	    throw new IOException("File format not recognized");
	return workbook;
    }

    /**
     * Open excel file, just to tell the sheet names
     */
    public static LinkedList<String> getSheetNames(File filename) throws IOException{
	Workbook wb=openExcel(filename);
	int num=wb.getNumberOfSheets();
	LinkedList<String> names=new LinkedList<String>();
	for(int i=0;i<num;i++)
	    names.add(wb.getSheetName(i));
	return names;
    }
    
    
    
    /**
     * Drops rows in which every field is empty, including rows with no fields, then drops columns
     * that are empty in every remaining row.
     */
    private static void removeEmptyRowCols(LinkedList<LinkedList<String>> rows){
	for(int rowIndex=0;rowIndex<rows.size();rowIndex++){
	    LinkedList<String> row=rows.get(rowIndex);
	    boolean empty=true;
	    for(String s:row)
		if(!s.equals("")){
		    empty=false;
		    break;
		}
	    if(empty){
		rows.remove(rowIndex);
		// Steps back so that the row shifted into this index is checked too.
		rowIndex--;
	    }
	}

	if(!rows.isEmpty()){
	    int maxCols=0;
	    for(LinkedList<String> row:rows)
		if(row.size()>maxCols)
		    maxCols=row.size();
	    boolean[] colHasContent=new boolean[maxCols];
	    for(LinkedList<String> row:rows){
		int curCol=0;
		for(String s:row){
			if(!s.equals(""))
			    colHasContent[curCol]=true;
			curCol++;
		}
	    }
	    
	    for(boolean b:colHasContent)
		System.out.println("---- "+b);
	    
	    for(LinkedList<String> row:rows)
		for(int i=colHasContent.length-1;i>=0;i--){
		    if(!colHasContent[i])
				if(row.size()>i)
				    row.remove(i);
		}
	}
    }


    
    public static void importExcel(DocumentObjectTable table, File filename,
	    TableIoSettingsExcel settings) throws IOException {

	LinkedList<LinkedList<String>> rows=new LinkedList<LinkedList<String>>();
	
	Workbook wb=openExcel(filename);
	
	Sheet sheet=wb.getSheetAt(settings.sheetNum);
	
	// The English locale without grouping writes 1234.5 as 1234.5 rather than 1,234.5, and 340
	// fraction digits avoid cutting decimals short.
	NumberFormat nf=NumberFormat.getInstance(Locale.ENGLISH);
	nf.setGroupingUsed(false);
	nf.setMaximumFractionDigits(340);
	
	
	// getLastRowNum is inclusive. getRow gives null for rows never written, and these become empty
	// rows so positions are kept.
	for(int rowi=0;rowi<=sheet.getLastRowNum();rowi++){
		Row excelRow=sheet.getRow(rowi);
		
		LinkedList<String> convertedRow=new LinkedList<String>();
		
		if(excelRow!=null){
			// getLastCellNum is one past the last cell index, so this bound covers the last cell.
			for(int coli=0;coli<excelRow.getLastCellNum();coli++){
					Cell c=excelRow.getCell(coli);
					String value;
					
					if(c==null){
						value="";
					} else
					if(c.getCellType()==Cell.CELL_TYPE_STRING){
						value=c.getRichStringCellValue().getString();
					} else if(c.getCellType()==Cell.CELL_TYPE_NUMERIC){
						double d=c.getNumericCellValue();
						value=nf.format(d);
					} else 
					if(c.getCellType()==Cell.CELL_TYPE_BLANK){
						value="";
					} else if(c.getCellType()==Cell.CELL_TYPE_BOOLEAN){
						boolean b=c.getBooleanCellValue();
						if(b)
							value="true";
						else
							value="false";
					} else
					if(c.getCellType()==Cell.CELL_TYPE_FORMULA){
						// A formula cell gives the formula text, not its computed result.
						value=c.getCellFormula();
					} else {
						value="unknown cell type: "+c.getCellType();
					}
					convertedRow.add(value);
			}
		}
		rows.add(convertedRow);
	}
	
	// Empty rows and columns are removed before names are taken, so a blank top row does not
	// become the header.
	if(settings.removeEmpty)
	    removeEmptyRowCols(rows);
	
	table.setTable(rows,settings.hasRowNames,settings.hasColNames);
    }
}
