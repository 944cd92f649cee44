/*
 * Merges two edited copies of a list against their common root. It diffs the root against each
 * copy with JGit's histogram diff and splits replace edits into a deletion plus an insertion. Root
 * elements deleted by either side are then flagged, and each side's insertions are gathered per
 * root position. The result is rebuilt by walking the root once, emitting each position's
 * insertions before the root element if it survives. Clashing insertions are still merged but
 * noted in the MergeReport.
 */
package org.pelretra.labnote.client.merging;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.index.MergePolicy;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;

public class ListMergerUtility {
	/**
	 * Example: root [x,y,z], a [x,z], b [x,y,q,z]. a deletes root 1 and b inserts q at root
	 * position 2, so the output is [x,q,z]. A deletion by either side wins over the other side
	 * keeping the element.
	 */
	public static <E> List<E> mergeLists3way(
			MergeReport report,
			List<E> a,
			List<E> b,
			List<E> roota
		)
			throws MergePolicy.MergeException {
		HistogramDiff hist=new HistogramDiff();
		MergeSequenceList<E> ma=new MergeSequenceList<E>(a);
		MergeSequenceList<E> mb=new MergeSequenceList<E>(b);
		MergeSequenceList<E> mroot=new MergeSequenceList<E>(roota);
		
		SequenceComparatorList<E> comp=new SequenceComparatorList<E>();
		EditList ap=replaceReplaceEdits(hist.diff(comp, mroot, ma));
		EditList bp=replaceReplaceEdits(hist.diff(comp, mroot, mb));
		
		System.out.println(ap);
		System.out.println(bp);
		// One flag per root element, set by either side's deletions, so an element survives only
		// if neither side removed it.
		boolean[] deleted=new boolean[mroot.size()];
		insertDeletions(deleted, ap);
		insertDeletions(deleted, bp);
		
		for(int i=0;i<deleted.length;i++) {
			if(deleted[i])
				System.out.print("X");
			else
				System.out.print("_");
		}
		System.out.println();
		
		// Slot i holds the elements to emit just before root element i, the last slot those after
		// the end. A null slot means nothing is inserted there.
		ArrayList<LinkedList<E>> insertBits=new ArrayList<LinkedList<E>>();
		for(int i=0;i<=mroot.size();i++)
			insertBits.add(null);
		// a is applied before b, so where both insert at the same root position, a's elements come
		// first in that slot.
		insertInsertions(report, insertBits, ap, ma);
		insertInsertions(report, insertBits, bp, mb);
		
		List<E> outlist=new LinkedList<E>();
		for(int i=0;i<mroot.size();i++) {
			LinkedList<E> here=insertBits.get(i);
			if(here!=null)
				outlist.addAll(here);
			
			if(!deleted[i])
				outlist.add(mroot.get(i));
		}
		if(insertBits.get(mroot.size())!=null)
			outlist.addAll(insertBits.get(mroot.size()));
		
		return outlist;
	}
		
	
	/**
	 * Copies each pure insertion (empty root range, non-empty range in seq) into the slot at its
	 * root position. A slot that already holds elements gets the new ones appended, and a conflict
	 * message is recorded.
	 */
	private static <E> void insertInsertions(
			MergeReport report,
			List<LinkedList<E>> bitmap,
			EditList editlist,
			MergeSequenceList<E> seq)
	{
		for(Edit e:editlist) {
			if(e.getBeginA()==e.getEndA()) {
				if(e.getBeginB()<e.getEndB()) {
					//insertion
					
					LinkedList<E> here=bitmap.get(e.getBeginA());
					if(here==null) {
						here=new LinkedList<E>();
						bitmap.set(e.getBeginA(), here);
					} else {
						report.addConflictMessage(
								"Text merge: potential insert conflict at root position "
									+e.getBeginA());
					}
					
					for(int i=e.getBeginB();i<e.getEndB();i++)
						here.add(seq.get(i));
				}
			}
		}
	}
	/**
	 * Flags every root element covered by a pure deletion. This catches every removal because
	 * replaceReplaceEdits has already split replace edits into a deletion plus an insertion.
	 */
	private static void insertDeletions(boolean[] bitmap, EditList editlist) {
		for(Edit e:editlist) {
			if(e.getBeginA()<e.getEndA()) {
				if(e.getBeginB()==e.getEndB()) {
					//deletion
					
					for(int i=e.getBeginA();i<e.getEndA();i++)
						bitmap[i]=true;
				}
			}
		}
	}
	/**
	 * Replace edits which can be separated into one deletion
	 *  plus an insertion are separated
	 */
	private static EditList replaceReplaceEdits(EditList list) {
		// Example: Edit(2,4,3,5), where root 2..4 is replaced by copy 3..5, becomes Edit(2,4,0,0)
		// and Edit(2,2,3,5). Other edits are copied unchanged.
		EditList newlist=new EditList(list.size());
		for(Edit e:list) {
			if(e.getBeginA()<e.getEndA()) {
				if(e.getBeginB()<e.getEndB()) {
					
					// The insertion half gets an empty A range where the replaced range began, so
					// insertInsertions sees it as a pure insertion at that root position.
					Edit del=new Edit(e.getBeginA(),e.getEndA(),0,0);
					Edit add=new Edit(e.getBeginA(),e.getBeginA(),e.getBeginB(),e.getEndB());

					newlist.add(del);
					newlist.add(add);
					continue;
				}
			}
			newlist.add(e);
		}
		
		return newlist;
	}

	
	/**
	 * Adapts a List to JGit's Sequence by keeping a reference to it and delegating size and
	 * element access.
	 */
	private static class MergeSequenceList<E> extends Sequence {
		private List<E> list;
		public MergeSequenceList(List<E> list) {
			super();
			this.list=list;
		}
		@Override
		public int size() {
			return list.size();
		}
		public E get(int i) {
			return list.get(i);
		}
	}
	/**
	 * Compares elements with equals and hashes them with hashCode, so the lists must not hold null
	 * elements.
	 */
	static private class SequenceComparatorList<E> extends SequenceComparator<MergeSequenceList<E>> {
		@Override
		public boolean equals(MergeSequenceList<E> a, int ai,
				MergeSequenceList<E> b, int bi) {
			return a.get(ai).equals(b.get(bi));
		}
		
		@Override
		public int hash(MergeSequenceList<E> seq, int ptr) {
			return seq.get(ptr).hashCode();
		}
		
	}
}
