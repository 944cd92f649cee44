/*
 * Turns a query string into a tree of LimsQuery nodes. The Tokenizer first splits the whole string
 * into a list of tokens; the recurse methods then consume that list from the front through
 * matchAndTake, each level getting its operands from the next tighter one and recurse5 returning
 * to recurse1 for parentheses. parseTerminal builds the leaves: text, numbers, record references
 * and variables.
 */
package org.pelretra.labnote.client.lims.query;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;

/**
 * Recursive-descent parser for LIMS query strings. Binding from loosest to tightest is OR/AND,
 * then comparisons and LIKE, then + and -, then * and /; + - * and / group from the left.
 */
public class LimsQueryParser {

	/**
	 * Checked error that parseTerminal throws for an "ldb:" token that is not a readable record
	 * reference.
	 */
	public static class QueryParseError extends Exception {
		
		private static final long serialVersionUID = 1L;

		public QueryParseError(String msg) {
			super(msg);
		}
		
	}
	
	private static class Tokenizer {
		private int pos=0;
		private String input;
		
		
		public Tokenizer(String input) {
			this.input=input;
		}
		
		public String nextToken() {
			
			String specials="+-*/<>=:!#%&()";

			while(pos<input.length() && Character.isWhitespace(input.charAt(pos)))
				pos++;
			if(pos==input.length())
				return null;
			
			char c=input.charAt(pos);
			
			if(c=='(') {
				pos++;
				return "(";
			} else if(c==')') {
				pos++;
				return ")";
			} else if(specials.indexOf(c)!=-1) {
				// A run of operator characters, stopping at parentheses, becomes one token, so
				// ">=" or "=>" comes out whole for the operator lists to match.
				StringBuilder sb=new StringBuilder();
				while(pos<input.length()) {
					if(specials.indexOf(input.charAt(pos))==-1 || input.charAt(pos)=='(' || input.charAt(pos)==')')
						break;
					sb.append(input.charAt(pos));
					pos++;
				}
				return sb.toString();
			} else if(c=='\"') {
				// The token keeps both quote marks, which parseTerminal uses to recognise text and
				// then strips; reaching the end before a closing quote throws a RuntimeException.
				StringBuilder sb=new StringBuilder();
				sb.append(c);
				pos++;
				while(true) {
					if(pos==input.length())
						throw new RuntimeException("Unmatched \"");
					c=input.charAt(pos);
					pos++;
					sb.append(c);
					if(c=='\"')
						break;
				}
				String s=sb.toString();
				if(s.length()==0)
					return null;
				else
					return s;
			} else if(Character.isDigit(c)) {
				StringBuilder sb=new StringBuilder();
				while(pos<input.length()) {
					c=input.charAt(pos);
					if(!Character.isDigit(c) && c!='.')
						break;
					sb.append(c);
					pos++;
				}
				return sb.toString();
			} else {
				// Words stop at whitespace, an operator character or a quote; keywords like AND
				// and LIKE arrive as plain words.
				StringBuilder sb=new StringBuilder();
				while(pos<input.length()) {
					c=input.charAt(pos);
					if(Character.isWhitespace(c) || specials.indexOf(c)!=-1 || c=='\"')
						break;
					sb.append(c);
					pos++;
				}
				
				//Special treatment for ldb: quoted record references
				if(sb.toString().equals("ldb") && pos<input.length() && input.charAt(pos)==':') {
					// The word stopped at ':', so keep reading up to whitespace or a quote, taking
					// ':' and operator characters too, which makes the whole reference one token
					// that begins "ldb:".
					while(pos<input.length()) {
						c=input.charAt(pos);
						if(Character.isWhitespace(c) || c=='\"')
							break;
						sb.append(c);
						pos++;
					}
				}
				
				return sb.toString();
			}
		}
		
	}
	

	/**
	 * Shared by all calls; a token must equal an entry ignoring case, so order within a list does
	 * not change which operator matches.
	 */
	private static LinkedList<String> infixLevel1=new LinkedList<String>();
	private static LinkedList<String> infixLevel2=new LinkedList<String>();
	private static LinkedList<String> infixLevel3=new LinkedList<String>();
	private static LinkedList<String> infixLevel4=new LinkedList<String>();
	static {
		infixLevel1.add("OR");
		infixLevel1.add("AND");
		infixLevel2.add("=");
		infixLevel2.add("<");
		infixLevel2.add(">");
		infixLevel2.add(">=");
		infixLevel2.add("<=");
		
		infixLevel2.add("=>");
		infixLevel2.add("=<");
		
		infixLevel2.add("LIKE");
		infixLevel2.add(":");
		infixLevel3.add("-");
		infixLevel3.add("+");
		infixLevel4.add("*");
		infixLevel4.add("/");
	}
	

		  
	/**
	 * Tokenizes the entire input before parsing; an empty or all-whitespace string gives an empty
	 * list, for which recurse1 returns null.
	 */
	public static LimsQuery parse(String str) throws QueryParseError {
		Tokenizer tok=new Tokenizer(str);
		LinkedList<String> tokens=new LinkedList<String>();
		
		while(true) {
			String token=tok.nextToken();
			if(token==null)
				return recurse1(tokens);
			else
				tokens.add(token);
		}
	}
	
	/**
	 * Removes the front token only if it equals expect ignoring case, so "or" matches "OR"; an
	 * empty list gives false.
	 */
	private static boolean matchAndTake(LinkedList<String> tokens, String expect) {
		boolean success=false;
		if(!tokens.isEmpty()) {
			String first=tokens.get(0);
			if(first.equalsIgnoreCase(expect)) {
				tokens.removeFirst();
				success=true;
			}
		}
		return success;
	}
	
	/**
	 * Consumes exactly one token and picks the leaf by its form. With no tokens left, as after the
	 * "+" in "1 +", LinkedList.get throws IndexOutOfBoundsException.
	 */
	private static LimsQuery parseTerminal(LinkedList<String> tokens) throws QueryParseError {
			String token=tokens.get(0);
			tokens.removeFirst();
			char firstchar=token.charAt(0);
			
			if(firstchar=='\"') {
				String s=token.substring(1,token.length()-1);
				return new LimsQueryText(s);
			} else if(Character.isDigit(firstchar)) {
				return new LimsQueryDecimal(new BigDecimal(token));
			} else 
			if(token.startsWith("ldb:")) {
				//query record
				RecordRefQR qr=RecordRefQR.parseRecRef(token);
				if(qr==null)
					throw new QueryParseError("Could not parse QR: "+token);
				return new LimsQueryRecord(qr);
			} else {
				//query variable
				return new LimsQueryVariable(new LimsAttributeID(token));
			}
	}
	/**
	 * OR and AND share one level and recurse to the right, so "a OR b AND c" becomes Or(a, And(b,
	 * c)); an empty list gives null.
	 */
	private static LimsQuery recurse1(LinkedList<String> tokens) throws QueryParseError {
		LimsQuery res;
		if(tokens.isEmpty()) {
			res=null;
		} else {
			res=recurse2(tokens);
			if(matchAndTake(tokens,"OR")) {
				LimsQuery second=recurse1(tokens);
				res=new LimsQueryOr(res,second);
			} else if(matchAndTake(tokens,"AND")) {
				LimsQuery second=recurse1(tokens);
				res=new LimsQueryAnd(res,second);
			} else {
				for(String match : infixLevel1) {
					if(matchAndTake(tokens,match)) {
						LimsQuery second=recurse1(tokens);
						return new LimsQueryInfix(match, res, second);
					}
				}
			}
		}
		return res;
	}
		
	/**
	 * NOT takes a whole comparison as operand: in "not 1+2*3>5 AND 3" it wraps Infix(">", 1+2*3,
	 * 5), and recurse1 then builds And(Not(...), 3). Comparisons recurse on the right, so "a<b<c"
	 * becomes a<(b<c).
	 */
	private static LimsQuery recurse2(LinkedList<String> tokens) throws QueryParseError {
		LimsQuery res;
		
		if(matchAndTake(tokens,"NOT")) {
			res=new LimsQueryNot(recurse2(tokens));
		} else {
			res=recurse3(tokens); 
			for(String match : infixLevel2) {
				if(matchAndTake(tokens,match)) {
					LimsQuery second=recurse2(tokens);
					return new LimsQueryInfix(match, res, second);
				}
			}
		}
		return res;
	}	
		
	private static LimsQuery recurse3(LinkedList<String> tokens) throws QueryParseError {
		LimsQuery res=recurse4(tokens);
		// Each operator takes the next operand and the loop goes on, so "5-2-1" parses as (5-2)-1.
		next: for(;;) {
			for(String match : infixLevel3) {
				if(matchAndTake(tokens,match)) {
					res=new LimsQueryInfix(match, res, recurse4(tokens));
					continue next;
				}
			}
			return res;
		}
	}
		
	private static LimsQuery recurse4(LinkedList<String> tokens) throws QueryParseError {
		LimsQuery res=recurse5(tokens);
		next: for(;;) {
			for(String match : infixLevel4) {
				if(matchAndTake(tokens,match)) {
					res=new LimsQueryInfix(match, res, recurse5(tokens));
					continue next;
				}
			}
			return res;
		}
	}

	private static LimsQuery recurse5(LinkedList<String> tokens) throws QueryParseError {
		LimsQuery res;
		if(matchAndTake(tokens,"(")) {
			res=recurse1(tokens);
			// A missing ")" throws RuntimeException, not QueryParseError.
			if(!matchAndTake(tokens,")"))
				throw new RuntimeException("Expected )");
		} else {
			//parse hard-coded terminals
			res=parseTerminal(tokens);
		}
		return res;
	}

	public static void main(String[] args) {
		try {
			System.out.println(parse("not 1+2*3>5 AND 3"));
			System.out.println(parse("foo like \"%ape%\""));
		} catch (QueryParseError e) {
			e.printStackTrace();
		}
	}
}
