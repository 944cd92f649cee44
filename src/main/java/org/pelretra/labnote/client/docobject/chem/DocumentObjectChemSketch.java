/*
 * Stores a chemical structure drawing as a Molecule and saves it as MDL text in an ("mdl", value)
 * tuple. fromTuple parses that text with MDLReader and replaces mol with the result. toTuple
 * serialises mol with MDLwriter. The object references no blobs, gives no search text and has no
 * merger. isEmpty is true when the molecule has no atoms.
 */
package org.pelretra.labnote.client.docobject.chem;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;

import org.pelretra.chemistry.core.Molecule;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.chemistry.io.MDLwriter;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectChemSketch extends DocumentObject {
	/**
	 * Starts as an empty molecule, so a new object reports isEmpty as true.
	 */
	public Molecule mol=new Molecule();
	
	public DocumentObjectChemSketch() {
	}
	
	
	@Override
	public void fromTuple(TupleFormat xml) {
		try {
		StringReader r=new StringReader(xml.findTuple("mdl").getString(1));
			mol=MDLReader.parse(r);
		} catch (IOException e) {
			// Wrapped as unchecked because fromTuple declares no IOException.
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs) {
	}

	@Override
	public void toTuple(TupleFormat tf) {
		StringWriter w=new StringWriter();
		MDLwriter mdlw=new MDLwriter();
		mdlw.write(mol, w);
		w.flush();
		// After flushing, the writer's buffer holds the complete MDL text, which is stored as one
		// string.
		String mdlstring=w.getBuffer().toString();
		System.out.println("--------------------" +tf);
		tf.addElement(new TupleFormat("mdl",mdlstring));
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
		//TODO to something here
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		//populate with random content. Hard to do!
	}

	public boolean isEmpty(){
		return mol.getAtomsCount()==0;
	}
}
