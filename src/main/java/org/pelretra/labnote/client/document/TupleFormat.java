package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;

/**
 * Implements a very boring data type:
 * A tuple of types {String, Integer, Long, Float, Double, Boolean, TupleFormat}
 * Note that there are some limitations you have to respect.
 * 
 * - Tuple: Can hold elements of types {String, Integer, Long, Float, Double, Boolean, TupleFormat} 
 *        and stores them in a LinkedList<Object>
 *        
 *        When taking objects out, it casts each element, so wrong orders are going to crash 
 *        
 * - Strings are parsed simply by Java String rules, where \" is escaped to ", and \\ escaped to \ 
 *       Line breaks are not escaped but will just be read
 * 
 * - Booleans print as "T" and "F"
 * 
 * - Numbers containing a "." are parsed as Double, all others as Long
 *
 * - NULL is printed but cannot be parsed back
 */
public class TupleFormat {
	private List<Object> content; 
	
	/** 
	 * Creates an empty tuple
	 */
	public TupleFormat() {
		content = new LinkedList<Object>();
	}

	/** 
	 * Puts ALL of the arguments into the format.
	 * All Objects must be of supported types or you will get an exception.
	 */
	public TupleFormat(Object ... c) {
		// Null elements are rejected here even though toString can print NULL; a null only gets in
		// through addElement.
		sanityCheck(c);
		content = new LinkedList<Object>();
		for(Object o : c) {
			content.add(o);
		}
	}
	
	/**
	 * Creation from a Collection with some checks
	 * @param col Collection with requirements above
	 * @return Valid TupleFormat
	 */
	public TupleFormat fromCollection(Collection<Object> col) {
		// This check throws NullPointerException on a null element instead of naming NULL, because
		// it calls getClass on it.
		sanityCheckColl(col);
		return new TupleFormat(col.toArray(new Object[]{ }));
	}
	
	/**
	 * Gets the given index as a String
	 * @param i Index in the attribute tuple
	 * @return String
	 */
	public String getString(int i) {
		Object o = content.get(i);
		if(o instanceof String) 
			return (String)o;
		else
			throw new RuntimeException("Requested String but format is " + o.getClass());
	}

	/**
	 * Gets the given index as a Long (also Integers will work)
	 * @param i
	 * @return
	 */
	public long getLong(int i) {
		Object o = content.get(i);
		if(o instanceof Long) 
			return (long) o;
		else if(o instanceof Integer)
			return (int) o;
		else
			throw new RuntimeException("Requested Long but format is " + o.getClass());
	}

	/**
	 * Gets the given index as an Integer (also Longs will work)
	 * @param i
	 * @return
	 */
	public int getInt(int i) {
		Object o = content.get(i);
		if(o instanceof Integer) 
			return (int) o;
		else if(o instanceof Long)
			return (int)(long)((Long) o);
		else
			throw new RuntimeException("Requested Int but format is " + o.getClass());
	}
	
	/**
	 * Gets the given index as a Double (also Float and Long/Integer works)
	 * @param i
	 * @return
	 */
	public double getDouble(int i) {
		Object o = content.get(i);
		if(o instanceof Number) 
			return ((Number) o).doubleValue();
		else
			throw new RuntimeException("Requested Double but format is " + o.getClass());
	}

	/**
	 * Gets the given index as a Float (also Double and Long/Integer works)
	 * @param i
	 * @return
	 */
	public float getFloat(int i) {
		Object o = content.get(i);
		if(o instanceof Number) 
			return ((Number) o).floatValue();
		else
			throw new RuntimeException("Requested Double but format is " + o.getClass());
	}
	

	/**
	 * Gets the given index as a Boolean
	 * @param i
	 * @return
	 */
	public boolean getBoolean(int i) {
		Object o = content.get(i);
		if(o instanceof Boolean) 
			return (boolean) o;
		else
			throw new RuntimeException("Requested Double but format is " + o.getClass());
	}
	
	/**
	 * Gets the given index as a TupleFormat
	 * @param i
	 * @return
	 */
	public TupleFormat getTuple(int i) {
		Object o = content.get(i);
		if(o instanceof TupleFormat)
			return (TupleFormat)o;
		else
			throw new RuntimeException("Requested Tuple but type is " + o.getClass());
	}

	/**
	 * Searches for a subtuple with the (String)name in position 0 and returns that whole tuple.
	 * If no tuple with the given name is found, the method returns null. So the user
	 * can know if a mandatory field is not present and throw his/her own exception.
	 * @param name
	 * @return
	 */
	public TupleFormat findTuple(String name) {
		// Only the first match is returned; use findTuples when names can repeat.
		for(Object o: content) {
			if(o instanceof TupleFormat) {
				TupleFormat f = (TupleFormat)o;
				// A subtuple counts as a match only if it is non-empty and starts with a String
				// equal to name; other subtuples are skipped.
				if(f.content.size() > 0 &&
						(f.content.get(0) instanceof String) && f.content.get(0).equals(name)) {
					return f;
				}
			}
		}
		//Was not found
		return null;
	}

	/**
	 * Returns a collection of all the TupleFormats that start with a (String)tag
	 * @param name
	 * @return
	 */
	public Collection<TupleFormat> findTuples(String name) {
		LinkedList<TupleFormat> list = new LinkedList<TupleFormat>();
		for(Object o : content) {
			if(o instanceof TupleFormat) {
				TupleFormat f = (TupleFormat) o;
				if(!f.content.isEmpty() && 
						(f.content.get(0) instanceof String) && f.content.get(0).equals(name)) {
					list.add(f);
				}
			}
		}
		
		return list;
	}

	/**
	 * Gets a list of ALL subtuples in the current tuple
	 * @return
	 */
	public List<TupleFormat> getTuples() {
		LinkedList<TupleFormat> list = new LinkedList<TupleFormat>();
		for(Object o : content) {
			if(o instanceof TupleFormat) {
				list.add((TupleFormat) o);
			}
		}
		
		return list;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(2000);
		toString(sb);
		return sb.toString();
	}
	
	/**
	 * Appends the string form of this tuple to sb
	 * @param sb
	 */
	private void toString(StringBuilder sb) {
		sb.append("(");
		boolean first = true;
		for(Object o : content) {
			if(!first) 
				sb.append(" ");
			
			if(o instanceof String) {
				String s = (String)o;
				
				//Replace \ with \\
				s = s.replace("\\", "\\\\");
				//Replace " with \"
				s = s.replace("\"", "\\\"");
				
				sb.append("\"");
				sb.append(s);
				sb.append("\"");
			}
			else if(o instanceof Long) {
				sb.append(((Long)o).toString());
			}
			else if(o instanceof Integer) {
				sb.append(((Integer)o).toString());
			}
			else if(o instanceof Float) {
				sb.append(((Float)o).toString());
			}
			else if(o instanceof Double) {
				sb.append(((Double)o).toString());
			}
			else if(o instanceof Boolean) {
				boolean b = (boolean)o;
				if(b) 
					sb.append("T");
				else
					sb.append("F");
			}
			else if(o instanceof TupleFormat) {
				TupleFormat f = (TupleFormat)o;
				f.toString(sb);
			}
			else if(o == null) {
				sb.append("NULL");
			}
			else {
				throw new RuntimeException("Unsupported type in tuple, " + o.getClass());
			}
			
			first = false;
		}
		sb.append(")");
	}
	
	/**
	 * Inserts another element in the format
	 * @param o Element
	 */
	public void addElement(Object o) {
		content.add(o);
	}

	/**
	 * Static method to construct a Tuple from a string
	 */
	public static TupleFormat parseString(String s) {
		TupleTokenizer t = new TupleTokenizer(s);
		t.expect('(');
		return parseString(t);
	}
	
	/**
	 * Parses elements until the matching ')' and returns the finished tuple. The opening '(' must
	 * already be consumed; nested tuples recurse with their own '(' consumed.
	 */
	private static TupleFormat parseString(TupleTokenizer p) {
		LinkedList<Object> obs = new LinkedList<Object>();
		
		//Loop through all the characters
		while(true) {
			//Ignore Whitespace
			if(p.tryTake(' ') || p.tryTake('\n') || p.tryTake('\t') || p.tryTake('\r'))
				continue;
			
			//End of tuple
			if(p.tryTake(')'))
				return new TupleFormat(obs.toArray(new Object[]{}));
			
			//Start of tuple
			if(p.tryTake('(')) {
				//Recursive call
				obs.add(parseString(p));
				continue;
			}
			
			//String part
			if(p.tryTake('\"')) {
				// A backslash makes the next character literal, so "\\\"" yields a single quote
				// character and "\\\\" a single backslash. This mirrors the escaping done in
				// toString.
				boolean escapeNext = false;
				StringBuilder sb = new StringBuilder();
				while(true) {
					char c = p.next();
					
					//Unescaped \ escapes the next character
					if(c == '\\' && !escapeNext) {
						escapeNext = true;
						continue;
					}
					//if " without escape finish string here
					else if(c == '\"' && !escapeNext) {
						break;
					}
					//Normal print
					else {
						sb.append(c);
						escapeNext = false;
					}
				}
				obs.add(sb.toString());
				continue;
			}
			
			//Booleans, TODO: Make more fault tolerant
			if(p.tryTake('T')) {
				char c = p.peekNext();
				if(c == ' ' || c == ')')
					obs.add(true);
				else
					throw new RuntimeException("Not a proper boolean");
				continue;
			}
			if(p.tryTake('F')) {
				char c = p.peekNext();
				if(c == ' ' || c == ')')
					obs.add(false);
				else
					throw new RuntimeException("Not a proper boolean");
				continue;
			}
			
			//Numbers
			{
				// A token ends only at a space or ')'. "1.5" becomes a Double and "15" a Long, so
				// Integer and Float values never come back from parsing.
				boolean hadDot = false;
				
				StringBuilder sb = new StringBuilder();
				while(true) {
					char c = p.next();
					
					if(c == '.')
						hadDot = true;
					
					if(c == ' ' || c == ')')
						break;
					else
						sb.append(c);
				}
				
				if(hadDot)
					obs.add(Double.parseDouble(sb.toString()));
				else
					obs.add(Long.parseLong(sb.toString()));
				
				//Reread the last character, which was cancelled the loop
				p.stepBack();
				// Tokens such as "NULL" reach this branch and fail in Long.parseLong, so NULL
				// cannot be read back.
				continue;
			}
		}
		
	}
	
	/**
	 * Returns the untyped object in the format, so you have to cast when using it
	 * @param i Index in the format
	 * @return
	 */
	public Object getUntyped(int i) {
		return content.get(i);
	}
	
	/**
	 * Just a check if the type of the given object is supported
	 * @param o
	 * @return
	 */
	public static boolean supportedType(Object o) {
		return o instanceof String 
				|| o instanceof Integer 
				|| o instanceof Long 
				|| o instanceof Float 
				|| o instanceof Double 
				|| o instanceof Boolean 
				|| o instanceof TupleFormat;
	}
	
	/**
	 * Tests if all of the given objects are supported types,
	 * throws a RuntimeException if not.
	 * @param list 
	 */
	private static void sanityCheck(Object ... list) {
		for(Object o : list) {
			if(!supportedType(o)) {
				if(o == null)
					throw new RuntimeException("Unsupported type NULL");
				else
					throw new RuntimeException("Unsupported type " + o.getClass());
			}
		}
	}
	
	/**
	 * Tests if all of the given objects are supported types,
	 * throws a RuntimeException if not.
	 * @param list 
	 */
	private static void sanityCheckColl(Collection<Object> list) {
		for(Object o : list )
			if(!supportedType(o)) 
				throw new RuntimeException("Unsupported type " + o.getClass());
	}
	
	public static void main(String[] args) {
		TupleFormat f = new TupleFormat(1.0, 5, "foo\"");
		System.out.println(f.toString());
	}
	
	/**
	 * Cursor over the input string. The parsers rely on stepBack undoing exactly one next().
	 */
	private static class TupleTokenizer {
		private int pos = 0;
		private String s;
		
		public TupleTokenizer(String s) {
			this.s = s;
		}

		public char next() {
			if(!hasMore())
				throw new RuntimeException("Reached end prematurely");
			char c = s.charAt(pos);
			pos++;
			return c;
		}
		
		public char peekNext() {
			if(!hasMore())
				throw new RuntimeException("Reached end prematurely");
			return s.charAt(pos);
		}
		
		/**
		 * This does not check hasMore, so input that ends without ')' fails with
		 * StringIndexOutOfBoundsException instead of the "Reached end prematurely" message.
		 */
		public boolean tryTake(char c) {
			if(s.charAt(pos) == c) {
				pos++;
				return true;
			} else {
				return false;
			}
		}
		
		public void expect(char c) {
			if(next() != c)
				throw new RuntimeException("Expecting string to start with " + c);
		}
		
		public void stepBack() {
			pos--;
		}
		
		public boolean hasMore() {
			return pos < s.length();
		}
	}

	/**
	 * Returns the number of elements in this tuple
	 * @return
	 */
	public int numElement() {
		return content.size();
	}

	/**
	 * Turns the string form of this tuple into a UTF-8 byte array
	 * @return
	 */
	public byte[] toBytes() {
		try {
			return toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * An Iterator class that filters the Elements in this tuple by only returning
	 * Values of a specific type.
	 *
	 * @param <E> Type of the returned elements
	 */
	private class FilterIterator<E> implements Iterator<E> {
		private Object nextObject;
		private boolean tookNext = false;
		private Iterator<Object> it;
		private Class<?> cl;
		
		public FilterIterator(Class<?> cl, int start) {
			it = content.iterator();
			
			//Skip the first start elements
			for(int j=0;j<start;++j)
				it.next();
			
			this.cl = cl;
		}
		
		public boolean hasNext() {
			if(!tookNext) {
				do {
					if(!it.hasNext()) 
						return false;
					
					nextObject = it.next();
					
				} while(!cl.isInstance(nextObject));
				tookNext = true;
			}
			return true;
		}

		@SuppressWarnings("unchecked")
		public E next() {
			E e;
			if(hasNext()) {
				e = (E) nextObject;
				tookNext = false;
			} else {
				// Returns null when the iterator is exhausted, instead of throwing.
				e = null;
			}
			return e;
		}

		/**
		 * This does nothing; elements are never removed.
		 */
		public void remove() {
			//Remove is not supported
		}
	}
	
	/**
	 * returns a Iterable that filters by Classtype and start index
	 */
	public <E> Iterable<E> iterator(final Class<E> cl, final int start) {
		return new Iterable<E>() {
			public Iterator<E> iterator() {
				return new FilterIterator<E>(cl, start);
			}
		};
	}
	
	/**
	 * returns a Iterable that filters just by class
	 */
	public <E> Iterable<E> iterator(Class<E> cl) {
		return iterator(cl, 0);
	}

	/**
	 * Writes the string form of the tuple into a data stream
	 * @param dos
	 * @throws IOException 
	 */
	public void toStream(DataOutputStream dos) throws IOException {
		String s = this.toString();
		LabnoteUtil.writeString(dos, s);
	}

	/**
	 * Stream constructor
	 * @param is
	 * @param maxLength
	 * @return
	 * @throws IOException 
	 */
	public static TupleFormat fromStream(DataInputStream is, int maxLength) throws IOException {
		String s = LabnoteUtil.readStringN(is, maxLength);
		return TupleFormat.parseString(s);
	}
}
