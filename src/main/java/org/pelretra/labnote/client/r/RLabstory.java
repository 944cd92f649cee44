/*
 * Builds a ready client for R callers: it connects to an HSQL database, wraps it in a Client, runs
 * the post-load step, then names the client.
 */
package org.pelretra.labnote.client.r;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

/**
 * Labnote client library for R
 */
public class RLabstory {
    public Client client;
    
    public RLabstory() throws IOException {
        try {
            LabstorySqlConnection db = new LabstorySqlHsql().connect();
            client = new Client(db);
            PostloaderQT.run(client);
            client.clientName = "R client";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
