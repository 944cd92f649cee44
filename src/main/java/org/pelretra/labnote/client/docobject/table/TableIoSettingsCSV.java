/*
 * CSV options adding the field separator and whether fields are wrapped in double quotes.
 */
package org.pelretra.labnote.client.docobject.table;

public class TableIoSettingsCSV extends TableIoSettings{
    public char separatorCharacter=',';
    public boolean useCitationMarks=false;
}
