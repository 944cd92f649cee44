/*
 * Holds the settings that `ServerLight` reads and converts them to and from a `TupleFormat` of
 * name/value pairs, for storage as a string.
 */
package org.pelretra.labnote.serverlight;

import java.security.SecureRandom;

import org.pelretra.labnote.client.document.TupleFormat;

public class ServerLightSettings {
    public int port = 28100;
    /**
     * Write and key access both start off, so a fresh server grants no uploads, deletes, admin
     * status or profile transfer.
     */
    public boolean allowWriteAccess = false;
    public boolean allowKeyAccess = false;
    /**
     * Each instance generates two fresh passwords as the decimal text of a `SecureRandom` double.
     * They last across runs only through `storeSettings` and `loadSettings`.
     */
    public String passFull = ""+new SecureRandom().nextDouble();
    public String passReadOnly = ""+new SecureRandom().nextDouble();
    public String serverName = "Server light";

    /**
     * Each field becomes a child tuple holding a name and a value. The names here must match those
     * read in `fromTuple`, including the spelling `passReadonly`.
     */
    public TupleFormat toTuple() {
        return new TupleFormat(
                new TupleFormat("port", port),
                new TupleFormat("allowWrite", allowWriteAccess),
                new TupleFormat("allowKey", allowKeyAccess),
                new TupleFormat("passFull", passFull),
                new TupleFormat("passReadonly", passReadOnly),
                new TupleFormat("serverName", serverName)
        );
    }

    public void fromTuple(TupleFormat tf) {
        // Index 1 is the value, which follows the name in each child tuple. Every field is
        // overwritten from the tuple.
        port = tf.findTuple("port").getInt(1);
        allowWriteAccess = tf.findTuple("allowWrite").getBoolean(1);
        allowKeyAccess = tf.findTuple("allowKey").getBoolean(1);
        passFull = tf.findTuple("passFull").getString(1);
        passReadOnly = tf.findTuple("passReadonly").getString(1);
        serverName = tf.findTuple("serverName").getString(1);
    }
}
