/*
 * Progress and cancellation go through the HashFeedback passed to computeForFile, which returns
 * true only when every line was read; a cancel request, an IOException or a non-FASTA name gives
 * false.
 */
package org.pelretra.bioidgen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Feeds the sequence names and letters of a FASTA file into the sequence hash.
 */
public class FastaHash extends AbstractSequenceHash implements BioHashAlgorithm {



	@Override
	public boolean computeForFile(File f, HashFeedback achf) {
		long len = f.length();
		String name = f.getName().toLowerCase();
		// The check runs on the lower-cased name, so .FA and .Fasta also qualify.
		if (name.endsWith(".fa") || name.endsWith(".fasta")){
			try{
				BufferedReader input = new BufferedReader(new FileReader(f));
				long pos = 0;
				long next = 0;
				while (true){
					String line = input.readLine();
					if (line == null){
						break;
					}
					pos += line.length();
					if (line.startsWith(">")){
						addSequenceName(line.substring(1));
					} else{
						addSequenceLetters(line);
					}
					if (achf.shouldCancel()){
						input.close();
						return false;
					}
					// next starts at 0, so the first line always reports; after that a report
					// follows each time pos passes the next 10000 characters, e.g. at 10000 and
					// then 20000.
					if (pos >= next){
						next += 10000;
						achf.progress((double)pos / len);
					}
				}
				input.close();
				return true;
			} catch (IOException e){
				e.printStackTrace();
				// thus, return false below
			}

		} else{
			System.out.println("Not a FASTA file");
		}
		return false;
	}
}
