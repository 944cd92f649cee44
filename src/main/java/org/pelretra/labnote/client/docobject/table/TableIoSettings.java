/*
 * Shared flags saying whether the first column holds row names and the first row holds column
 * names.
 */
package org.pelretra.labnote.client.docobject.table;

public class TableIoSettings {
    public boolean hasRowNames=false;
    public boolean hasColNames=true;
}
