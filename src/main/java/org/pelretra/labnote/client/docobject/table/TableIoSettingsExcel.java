/*
 * Excel options adding the zero-based sheet index and whether empty rows and columns are dropped.
 */
package org.pelretra.labnote.client.docobject.table;

public class TableIoSettingsExcel extends TableIoSettings{
    public int sheetNum=0;
    public boolean removeEmpty=true;
}
