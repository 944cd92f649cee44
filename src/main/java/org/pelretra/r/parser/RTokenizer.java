/*
 * Splits R source text into tokens one at a time. Each nextToken call skips blanks and # comments,
 * then returns a TokenSpecial for operators, punctuation and keywords, a TokenValue for numbers,
 * strings, TRUE, FALSE and NULL, or a TokenSymbol for names and backquoted names. The only state
 * is the source string and the cursor pos, which every helper advances, so tokens must be pulled
 * in order. Null marks the end of input, and line breaks and semicolons both come back as the
 * shared newline token.
 */
package org.pelretra.r.parser;

import java.util.HashSet;

public class RTokenizer {
	private String source;
	private int pos=0;
	
	/**
	 * Words returned as TokenSpecial rather than TokenSymbol; TRUE, FALSE and NULL are handled
	 * separately as values.
	 */
	static private HashSet<String> reservedKeywords=new HashSet<String>();
	static {
		reservedKeywords.add("if");
		reservedKeywords.add("else");
		reservedKeywords.add("for");
		reservedKeywords.add("in");
		reservedKeywords.add("while");
		reservedKeywords.add("repeat");
		reservedKeywords.add("function");
	}
	/**
	 * Shared instance returned for every line break or ';', so callers can compare against it by
	 * reference or with equals.
	 */
	static public TokenSpecial newline=new TokenSpecial("\n");

	public RTokenizer(String source) {
		this.source=source;
	}
	
	/**
	 * Callers check haveMore first; at the end of input String.charAt throws
	 * StringIndexOutOfBoundsException.
	 */
	private char peek() {
		return source.charAt(pos);
	}

	private char consume() {
		char c=source.charAt(pos);
		pos++;
		return c;
	}
	
	private static Token newSpecialToken(String sym) {
		return new TokenSpecial(sym);
	}
	
	/**
	 * Advances only on a match, which lets the chains in nextToken try each alternative without
	 * backing up.
	 */
	private boolean consume(char c) {
		if (haveMore() && peek()==c) {
			pos++;
			return true;
		} else {
			return false;
		}
	}

	private boolean haveMore() {
		return pos<source.length();
	}
	
	/**
	 * Reads a run of digits and dots that starts with a digit; a trailing L gives an Integer,
	 * otherwise a Double, e.g. "3L" gives 3, "10" gives 10.0 and "2.5" gives 2.5. Returns null
	 * without moving when the next char is not a digit.
	 */
	private Number parseNum() {
		if (Character.isDigit(peek()) && peek()!='.') {
			StringBuilder sb=new StringBuilder();
			for(;pos<source.length();) {
				char c=peek();
				if (Character.isDigit(c) || c=='.') {
					consume();
					sb.append(c);
				} else {
					break;
				}
			}
			if (consume('L')) {
				int val=Integer.parseInt(sb.toString());
				return val;
			} else {
				double val=Double.parseDouble(sb.toString());
				return val;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the next token, or null once only whitespace and comments remain; throws
	 * ParseException for text it cannot read.
	 */
	public Token nextToken() throws ParseException {
		Token t;		
//		consume whitespace
		
		boolean gotNewline=false;
		for(;;) {
			// A run of blanks that holds any CR or LF collapses into a single newline token, e.g.
			// "x\n\n  y" gives x, newline, y.
			while (haveMore() && (peek()=='\n' || peek()=='\r' || peek()==' ' || peek()=='\t')) {
				if (peek()=='\n' || peek()=='\r') {
					gotNewline=true;
				}
				pos++;
			}
//			check for # comment
			if (consume('#')) {
				while (haveMore() && peek()!='\n' && peek()!='\r') consume();
				// The comment's line break is left unread, so the next pass consumes it and still
				// reports a newline.
				continue;
			}
			
			break;
		}
//		got real token?
		if (gotNewline) {
			t=newline;
			
		} else if (pos==source.length()) {
			t=null;
			
		} else 	if (consume('(')) {
			t=newSpecialToken("(");
		} else if (consume(')')) {
			t=newSpecialToken(")");
			
		} else if (consume(';')) {
			t=newline;
			
		} else if (consume(',')) {
			t=newSpecialToken(",");
		} else if (consume('$')) {
			t=newSpecialToken("$");
		} else if (consume('@')) {
			t=newSpecialToken("@");
		} else if (consume('^')) {
			t=newSpecialToken("^");
		} else if (consume('~')) {
			t=newSpecialToken("~");
		} else if (consume('+')) {
			t=newSpecialToken("+");
		} else if (consume('-')) {
			// Longer operators are tried first: "->>" before "->" before "-".
			if (consume('>')) {
				if (consume('>')) {
					t=newSpecialToken("->>");
				} else {
					t=newSpecialToken("->");
				}
			} else {
				t=newSpecialToken("-");
			}
		} else if (consume('*')) {
			t=newSpecialToken("*");
		} else if (consume('/')) {
			t=newSpecialToken("/");
		} else if (consume('!')) {
			if (consume('=')) {
				t=newSpecialToken("!=");
			} else {
				t=newSpecialToken("!");
			}
		} else if (consume('{')) {
			t=newSpecialToken("{");
		} else if (consume('}')) {
			t=newSpecialToken("}");
		} else if (consume(':')) {
			if (consume(':')) {
				t=newSpecialToken("::");
			} else {
				t=newSpecialToken(":");
			}
		} else if (consume('[')) {
			if (consume('[')) {
				t=newSpecialToken("[[");
			} else {
				t=newSpecialToken("[");
			}
		} else if (consume(']')) {
			t=newSpecialToken("]");
		} else if (consume('=')) {
			if (consume('=')) {
				t=newSpecialToken("==");
			} else {
				t=newSpecialToken("=");
			}
		} else if (consume('&')) {
			if (consume('&')) {
				t=newSpecialToken("&&");
			} else {
				t=newSpecialToken("&");
			}
		} else if (consume('|')) {
			if (consume('|')) {
				t=newSpecialToken("||");
			} else {
				t=newSpecialToken("|");
			}
		} else if (consume('<')) {
			// After '<' a following '-' always makes "<-", so "x<-1" reads as assignment and never
			// as x < -1.
			if (consume('<')) {
				if (consume('-')) {
					t=newSpecialToken("<<-");
				} else {
					throw new ParseException("<< not recognized");
				}
			} else if (consume('-')) {
				t=newSpecialToken("<-");
			} else if (consume('=')) {
				t=newSpecialToken("<=");
			} else {
				t=newSpecialToken("<");
			}
			
		} else if (consume('>')) {
			if (consume('=')) {
				t=newSpecialToken(">=");
			} else {
				t=newSpecialToken(">");
			}
			
		} else if (peek()=='%') {
			StringBuilder sb=new StringBuilder();
			sb.append(consume());
//			parse until hit the next % character:
			for(;;) {
				if (haveMore()) {
					char c=peek();
					String okay="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789*!|<>/";
					if (okay.indexOf(c)!=-1) {
						sb.append(c);
						consume();
					} else if (c=='%') {
						sb.append(consume());
						break;
					} else {
						throw new ParseException("Unexpected infix symbol "+c);
					}
				} else {
					throw new ParseException("Unended %-infix symbol");
				}
			}
			t=new TokenSpecial(sb.toString());
			
		} else if (consume('"')) {
			StringBuilder sb=new StringBuilder();
			for(;;) {
				// No escapes are processed: every char up to the next '"' is kept as is. An
				// unclosed string throws RuntimeException rather than ParseException.
				if (pos==source.length()) throw new RuntimeException("Unmatched \"");
				char c=consume();
				if (c=='"') break;
				sb.append(c);
			}
			t=new TokenValue(sb.toString());
			
		} else if (consume('`')) {
			StringBuilder sb=new StringBuilder();
			for(;;) {
				if (pos==source.length()) throw new RuntimeException("Unmatched `");
				char c=consume();
				if (c=='`') break;
				sb.append(c);
			}	
			// Backquoted text becomes an ordinary name, so `my var` can hold a space.
			t=new TokenSymbol(sb.toString());
			
			
		} else {
			// Reached only with at least one char left; a leading digit always makes a number, so
			// names cannot start with one.
			Number n=parseNum();
			if (n!=null) {
				t=new TokenValue(n);
				
			} else {
				StringBuilder sb=new StringBuilder();
				// Names may hold letters, digits, '.' and '_', and may start with '.' because
				// parseNum rejects a leading dot.
				String okay="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789._";
				while (haveMore()) {
					char c=peek();
					if (okay.indexOf(c)!=-1) {
						sb.append(c);
						consume();
					} else {
						break;
					}
				}
				String sym=sb.toString();
				// Nothing consumed means the char fits no rule; the message shows up to 30
				// characters from that spot.
				if (sym.equals("")) {
					source=source.substring(pos);
					source=source.substring(0,Math.min(30, source.length()));
					throw new ParseException("Failed to parse at: "+source);
				} else if (reservedKeywords.contains(sym)) {
					t=new TokenSpecial(sym);
				} else if (sym.equals("TRUE")) {
					t=new TokenValue(true);
				} else if (sym.equals("FALSE")) {
					t=new TokenValue(false);
				} else if (sym.equals("NULL")) {
					t=new TokenValue(null);
				} else {
					t=new TokenSymbol(sym);
				}
			}
		}
		return t;
	}
	
	
}
