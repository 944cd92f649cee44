/*
 * Holds one attribute-operator-value rule and builds the matching LimsQuery from it; combineAll
 * joins several rules with AND.
 */
package org.pelretra.labnote.client.lims.query;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

public class LimsSingleQueryRule implements Serializable {
	public LimsAttributeReference attrRef;
	public LimsAttributeValue value;
	/**
	 * One of the OP_ codes below; mapOpName gives its printed symbol and opList lists all six in
	 * order.
	 */
	public int operation;
	
	public LimsSingleQueryRule(LimsAttributeReference attrRef, LimsAttributeValue value, int operation) {
		this.attrRef=attrRef;
		this.value=value;
		this.operation=operation;
	}
	
	public static final int OP_EQUAL=0;
	public static final int OP_NOTEQUAL=1;
	public static final int OP_LESS=2;
	public static final int OP_LESSEQ=3;
	public static final int OP_GREATER=4;
	public static final int OP_GREATEREQ=5;
	public static LinkedList<Integer> opList=new LinkedList<Integer>();
	public static TreeMap<Integer, String> mapOpName=new TreeMap<Integer, String>();
	static {
		mapOpName.put(OP_EQUAL,"=");
		mapOpName.put(OP_NOTEQUAL,"\u2260");
		mapOpName.put(OP_LESS,"<");
		mapOpName.put(OP_LESSEQ,"<=");
		mapOpName.put(OP_GREATER,">");
		mapOpName.put(OP_GREATEREQ,">=");
		opList.clear();
		opList.add(OP_EQUAL);
		opList.add(OP_NOTEQUAL);
		opList.add(OP_LESS);
		opList.add(OP_LESSEQ);
		opList.add(OP_GREATER);
		opList.add(OP_GREATEREQ);
	}

	/**
	 * Returns null when no attribute is set, so combineAll leaves the rule out.
	 */
	public LimsQuery getQuery() {
		LimsQuery query=null;
		
		if(attrRef!=null) {
			LimsQuery qvar=new LimsQueryVariable(attrRef.getAttribute());
			LimsQuery qval=value.toQueryConstant();
			
			// Text becomes a LIKE pattern: each '*' turns into '%', and text with no '%' is
			// wrapped, so "ape" gives "%ape%" but "a*e" gives "a%e". Only equal and not-equal map,
			// to LIKE and NOT LIKE; other operators give null.
			if(value.getType()==LimsAttributeTypeText.getInstance()) {
				//Change or add wildcard characters
				String thetext=((LimsAttributeValueText)value).getValue();
				thetext=thetext.replace('*', '%');
				if(thetext.indexOf('%')==-1)
					thetext="%"+thetext+"%";
				qval=new LimsAttributeValueText(thetext).toQueryConstant();
			
				if(operation==OP_EQUAL)
					query=new LimsQueryInfix("LIKE", qvar, qval);
				else if(operation==OP_NOTEQUAL)
					query=new LimsQueryNot(new LimsQueryInfix("LIKE", qvar, qval));
				else 
					query=null;
			} else {
				// Not-equal is built as NOT around "=" instead of using the "≠" symbol from
				// mapOpName.
				if(operation==OP_NOTEQUAL)
					query=new LimsQueryNot(new LimsQueryInfix("=", qvar, qval));
				else {
					String opname=mapOpName.get(operation);
					query=new LimsQueryInfix(opname, qvar, qval);
				}
			}
		} else 
			query=null;
		
		return query;
	}
	
	/**
	 * Null rules and rules whose query is null drop out, and the rest nest to the left, so three
	 * rules give And(And(q1, q2), q3); with nothing usable the result is null.
	 */
	public static LimsQuery combineAll(Collection<LimsSingleQueryRule> rules) {
		LimsQuery totq = null;

		for(LimsSingleQueryRule rule : rules){
			if (rule != null) {
				LimsQuery qRelation =  rule.getQuery();
				if (totq == null)
					totq = qRelation;
				else if (qRelation != null) {
					totq = new LimsQueryAnd(totq, qRelation);
				}
			}
		}

		return totq;
	}

}
