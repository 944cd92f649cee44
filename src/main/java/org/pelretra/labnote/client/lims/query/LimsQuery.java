package org.pelretra.labnote.client.lims.query;

import java.io.Serializable;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;

/**
 * Query expression tree that can be pretty-printed, type-checked against an environment, and
 * rendered to SQL.
 */
public abstract class LimsQuery implements Serializable {

	/**
	 * Gives queries the attribute types, column names and record-reference rendering they need,
	 * without the tree depending on storage.
	 */
	public static interface LimsQueryEnvironment {
		/**
		 * Get the type of an attribute, or throw a type check exception.
		 */
		public LimsAttributeType getType(LimsAttributeID attribute) throws TypeCheckException;
		
		public String getColumnName(LimsAttributeID attribute);
		
		public String buildQR(RecordRefQR recRef);
	}
	
	/**
	 * Representation of a type check exception.
	 */
	public static class TypeCheckException extends Exception {
		public TypeCheckException(String msg) {
			super(msg);
		}
	}
	
	public abstract String prettyPrint();
	
	/**
	 * Returns the type of the query, or throws a type check exception
	 */
	public abstract LimsAttributeType getType(LimsQueryEnvironment src) throws TypeCheckException;
	
	public abstract String toSQL(LimsQueryEnvironment src);
	
	@Override
	public String toString() {
		return "Query {"+prettyPrint()+"}";
	}
	
	/**
	 * Null means "no condition". If one side is null the other is returned unchanged; if both are
	 * null the result is null. Example: orQuery(a, null) returns a.
	 */
	public static LimsQuery orQuery(LimsQuery q1, LimsQuery q2) {
		if (q1 != null) {
			if (q2 == null) {
				q2 = q1;
			} else {
				q2 = new LimsQueryOr(q1, q2);
			}
		}
		return q2;
	}
	
	/**
	 * Same null handling as orQuery, but combines with AND.
	 */
	public static LimsQuery andQuery(LimsQuery q1, LimsQuery q2) {
		if (q1 != null) {
			if (q2 == null) {
				q2 = q1;
			} else {
				q2 = new LimsQueryAnd(q1, q2);
			}
		}
		return q2;
	}
	
	/**
	 * Returns a fixed sample query.
	 */
	public static LimsQuery randomInstance() {
		return new LimsQueryText("foo");
	}
}
