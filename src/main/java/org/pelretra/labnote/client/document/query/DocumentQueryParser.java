/*
 * Turns a free-text search string into a tree of DocumentQuery objects. parse first runs the
 * private Tokenizer over the whole input and collects the tokens into a list. recurse then
 * consumes that list from the front: matchAndTake checks for keywords, and parseTerminal builds
 * one field:value leaf per token. parseDate handles bracketed date ranges. Empty input gives null,
 * and tokens left over after a full parse raise DocumentQueryParseException.
 */
package org.pelretra.labnote.client.document.query;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.SignedState;

public class DocumentQueryParser
	{
	/**
	 * Example: author:someuser and group:"the foo" tokenizes to [author:someuser, and, group:the
	 * foo], which recurse turns into an And of an author query and a group query.
	 */
	public static DocumentQuery parse(String s) throws DocumentQueryParseException
		{
		Tokenizer p=new Tokenizer(s);
		LinkedList<String> tokens=new LinkedList<String>();
		while(true)
			{
			String t=p.nextToken();
			if(t==null)
				{
				if(tokens.isEmpty())
					return null;
				// recurse removes tokens as it consumes them, so anything still in the list here,
				// such as a closing parenthesis with no opening one, is input beyond one complete
				// expression.
				DocumentQuery q=recurse(tokens);
				if(!tokens.isEmpty())
					throw new DocumentQueryParseException("Unexpected token "+tokens.get(0));
				return q;
				}
			else
				tokens.add(t);
			}
		}

	/**
	 * Removes the first token only when it equals expect ignoring case, so "and" and "AND" both
	 * count; an empty list gives false and is left untouched.
	 */
	private static boolean matchAndTake(LinkedList<String> tokens, String expect)
		{
		boolean found=false;
		if(tokens.isEmpty())
			found=false;
		else
			{
			String token0=tokens.get(0);
			if(token0.equalsIgnoreCase(expect))
				{
				tokens.removeFirst();
				found=true;
				}
			}
		return found;
		}

	/**
	 * Always consumes exactly one token; callers must ensure the list is non-empty. A token with a
	 * colon is split at the first colon, so title:a:b searches titles for a:b, and field names
	 * compare ignoring case. A token without a colon is either the bare keyword istemplate or a
	 * content search.
	 */
	private static DocumentQuery parseTerminal(LinkedList<String> tokens) throws DocumentQueryParseException
		{
		String t=tokens.get(0);
		tokens.removeFirst();
		DocumentQuery query;
		
		int colon=t.indexOf(':');
		if(colon!=-1)
			{
			String type=t.substring(0, colon);
			String arg=t.substring(colon+1);
			if(type.equalsIgnoreCase("author"))
				query=new DocumentQueryAuthor(arg);
			else if(type.equalsIgnoreCase("id"))
				query=new DocumentQueryDocumentID(arg);
			else if(type.equalsIgnoreCase("group"))
				query=new DocumentQueryGroup(arg);
			else if(type.equalsIgnoreCase("project"))
				query=new DocumentQueryProject(arg);
			else if(type.equalsIgnoreCase("tag"))
				query=new DocumentQueryTag(arg);
			else if(type.equalsIgnoreCase("attribute"))
				query=new DocumentQueryAttribute(arg);
			else if(type.equalsIgnoreCase("title"))
				query=new DocumentQueryTitle(arg);
			else if(type.equalsIgnoreCase("state"))
				{
				// An argument that SignedState.parse does not recognize comes back as null and is
				// reported here as a parse error.
				SignedState s=SignedState.parse(arg);
				if(s==null)
					throw new DocumentQueryParseException("Unrecognized state");
				query=new DocumentQuerySignedState(s);
				}
			else if(type.equalsIgnoreCase("date"))
				query=parseDate(arg);
			else if(type.equalsIgnoreCase("content"))
				query=new DocumentQueryTextcontent(arg);
			else if(DocumentObject.getTypeNames().contains(arg.toLowerCase()))
				query=new DocumentQueryHas(arg);
			else
				throw new DocumentQueryParseException("Unknown field: "+type);
			}
		else
			{
			if(t.equalsIgnoreCase("istemplate"))
				query=new DocumentQueryIsTemplate();
			else
				query=new DocumentQueryTextcontent(t);
			}
		
		return query;
		}
	
	/**
	 * Accepts [from D], [to D] or [D to D] with dates in MM/dd/yy form; a bound that is not given
	 * stays null in the DocumentQueryDate. Words are split on spaces only, which works because the
	 * tokenizer keeps the whole bracketed text, spaces included, as one token. Any word after the
	 * last date is an error.
	 */
	private static DocumentQuery parseDate(String s) throws DocumentQueryParseException
		{
		DateFormat df=new SimpleDateFormat("MM/dd/yy");
		Date from=null, to=null;
		if(s.startsWith("[") && s.endsWith("]"))
			{
			String s1=s.substring(1, s.length()-1);
			System.out.println(s1);
			StringTokenizer stok=new StringTokenizer(s1, " ");
			if(!stok.hasMoreElements())
				throw new DocumentQueryParseException("Empty date clause"); 
			String tok=stok.nextToken();
			if(tok.equalsIgnoreCase("from"))
				{
				if(!stok.hasMoreElements())
					throw new DocumentQueryParseException("Expecting date after FROM");  
				tok=stok.nextToken();
				try
					{
					from=df.parse(tok);
					}
				catch(ParseException e)
					{
					throw new DocumentQueryParseException("Malformed date "+tok);
					}
				if(stok.hasMoreElements())
					throw new DocumentQueryParseException("Unexpected element "+stok.nextToken());
				}
			else if(tok.equalsIgnoreCase("to"))
				{
				if(!stok.hasMoreElements())
					throw new DocumentQueryParseException("Expecting date after TO");  
				tok=stok.nextToken();
				try
					{
					to=df.parse(tok);
					}
				catch(ParseException e)
					{
					throw new DocumentQueryParseException("Malformed date "+tok);
					}
				if(stok.hasMoreElements())
					throw new DocumentQueryParseException("Unexpected element "+stok.nextToken());
				}
			else
				{
				// The first word was neither FROM nor TO, so it must be a date followed by TO and
				// a second date; for example, [01/01/2010 to 10/01/2011] sets both bounds.
				try
					{
					from=df.parse(tok);
					}
				catch(ParseException e)
					{
					throw new DocumentQueryParseException("Malformed date "+tok);
					}
				if(!stok.hasMoreElements() || !stok.nextToken().equalsIgnoreCase("to"))
					throw new DocumentQueryParseException("Expected TO");  
				if(!stok.hasMoreElements())
					throw new DocumentQueryParseException("Expected date after TO");  
				tok=stok.nextToken();
				try
					{
					to=df.parse(tok);
					}
				catch(ParseException e)
					{
					throw new DocumentQueryParseException("Malformed date "+tok);
					}
				if(stok.hasMoreElements())
					throw new DocumentQueryParseException("Unexpected element "+stok.nextToken());
				}
			System.out.println(from+"  "+to);
			}
		else
			throw new DocumentQueryParseException("Expecting [...] for date");
		
		return new DocumentQueryDate(from, to);
		
		}
	
	/**
	 * Parses one expression from the front of tokens. There is no operator precedence: AND and OR
	 * bind equally and group to the right, so a and b or c becomes And(a, Or(b, c)), and not a and
	 * b becomes Not(And(a, b)).
	 */
	private static DocumentQuery recurse(LinkedList<String> tokens) throws DocumentQueryParseException
		{
		DocumentQuery qa;
		if(tokens.isEmpty())
			throw new DocumentQueryParseException("Unexpected end of query");
		else if(matchAndTake(tokens, "NOT"))
			{
			DocumentQuery a=recurse(tokens);
			qa=new DocumentQueryNot(a);
			}
		else
			{
			// A terminal or a parenthesized group may be followed by AND/OR; a NOT clause takes
			// the whole rest.
			if(matchAndTake(tokens, "("))
				{
				// Parentheses let a query override the right-leaning grouping; for example, (a or
				// b) and c gives And(Or(a, b), c).
				qa=recurse(tokens);
				if(!matchAndTake(tokens, ")"))
					throw new DocumentQueryParseException("Expected )");
				}
			else
				qa=parseTerminal(tokens);
			
			if(matchAndTake(tokens, "OR"))
				{
				DocumentQuery qb=recurse(tokens);
				qa=new DocumentQueryOr(qa, qb);
				}
			else if(matchAndTake(tokens, "AND"))
				{
				DocumentQuery qb=recurse(tokens);
				qa=new DocumentQueryAnd(qa, qb);
				}
			}
		return qa;
		}
	

	/**
	 * Prints the parsed trees of a few sample queries, covering all three date-range forms.
	 */
	public static void main(String[] args)
		{
		try
			{
			System.out.println(parse("author:someuser and group:\"the foo\""));
			System.out.println(parse("date:[01/01/2010 to 10/01/2011]"));
			System.out.println(parse("date:[from 01/01/2010]"));
			System.out.println(parse("date:[to 01/01/2010]"));
			}
		catch(DocumentQueryParseException e)
			{
			e.printStackTrace();
			}
		
		}
	
	/**
	 * Splits the raw query into tokens, reading forward from pos across successive nextToken
	 * calls.
	 */
	private static class Tokenizer
		{
		private String s;
		/**
		 * Index of the next unread character; it only grows, so each Tokenizer reads its input
		 * once.
		 */
		private int pos=0;
		

		public Tokenizer(String s)
			{
			this.s=s;
			}
		
		/**
		 * Returns the next token, or null when the input is exhausted. Quotes are stripped;
		 * whitespace and parentheses inside quotes or [...] do not end the token.
		 */
		public String nextToken()
			{
			while(pos<s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
			
			if(pos<s.length())
				{
				char c=s.charAt(pos);
				// A parenthesis becomes its own token only when it starts one; met later, the loop
				// below ends the current token before it and leaves it for the next call.
				if(c=='(')
					{
					pos++;
					return "(";
					}
				else if(c==')')
					{
					pos++;
					return ")";
					}
				}
			
			StringBuilder sb=new StringBuilder();
			boolean withinCitation=false;
			boolean withinBracket=false;
			while(pos<s.length())
				{
				char c=s.charAt(pos);
				// Example: for group:"the foo") this call yields group:the foo, and the next call
				// yields the closing parenthesis.
				if(!withinCitation && !withinBracket && (Character.isWhitespace(c) || c=='(' || c==')'))
					break;
				else 
					{
					if(c=='"')
						{
						if(withinCitation)
							withinCitation=false;
						else
							withinCitation=true;
						}
					else
						{
						sb.append(c);
						}
					}
				// Bracket state is updated after the character is appended, so the [ and ]
				// themselves stay in the token, and parseDate relies on that.
				if(c=='[')
					withinBracket=true;
				if(c==']')
					withinBracket=false;
					
				pos++;
				}
			String s=sb.toString();
			// An empty result is reported as null, the end-of-input signal that parse waits for.
			if(s.length()==0)
				s=null;
			return s;
			}
		
		}

	}
