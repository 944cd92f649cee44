package org.pelretra.labnote.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Static helpers: strings on the wire (int byte length, then UTF-8; -1 for null), XML, files and streams.
 */
public class LabnoteUtil {

	public static String readString(DataInputStream is) throws IOException {
		// MAX_VALUE / 3 keeps the 3 * maxLen byte limit in readStringN within int range.
		return readStringN(is, Integer.MAX_VALUE / 3);
	}

	/** Reads a string, rejecting one longer than maxLen characters. */
	public static String readStringN(DataInputStream is, int maxLen) throws IOException {
		// -1 is the null marker that writeString sends.
		int len = is.readInt();
		if (len == -1)
			return null;
		// Checked before allocating. A Java char takes at most 3 UTF-8 bytes, so more than 3 *
		// maxLen bytes cannot be valid. E.g. maxLen 100 allows up to 300 bytes.
		if (len < 0 || len > 3L * maxLen)
			throw new IOException("Bad string length: " + len);
		byte[] arr = new byte[len];
		is.readFully(arr);
		String s = arrayToUTF8string(arr);
		// Checked again after decoding, since 300 ASCII bytes still give 300 characters.
		if (s.length() > maxLen)
			throw new IOException("String too long: " + s.length() + " > " + maxLen);
		return s;
	}

	public static void writeString(DataOutputStream os, String s) throws IOException {
		if (s == null) {
			os.writeInt(-1);
			return;
		}
		// The length sent is in bytes, not characters: "é" sends 2.
		byte[] arr = s.getBytes(StandardCharsets.UTF_8);
		os.writeInt(arr.length);
		os.write(arr);
	}

	/** Writes a string, refusing one longer than maxLen characters. */
	public static void writeStringN(DataOutputStream os, String s, int maxLen) throws IOException {
		// null passes the check and is written as -1.
		if (s != null && s.length() > maxLen)
			throw new IOException("String too long: " + s.length() + " > " + maxLen);
		writeString(os, s);
	}

	public static Collection<String> readCollection(DataInputStream is, int maxLen) throws IOException {
		// Only negative sizes are refused. Each element is limited by maxLen and may be null.
		int n = is.readInt();
		if (n < 0)
			throw new IOException("Bad collection size: " + n);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			list.add(readStringN(is, maxLen));
		return list;
	}

	/** Writes the size, then toString() of each element. */
	public static void writeCollection(DataOutputStream os, Collection<?> c) throws IOException {
		// Each element's toString() is sent, so a null element throws NullPointerException.
		os.writeInt(c.size());
		for (Object o : c)
			writeString(os, o.toString());
	}

	public static Document readXML(File f) throws IOException, JDOMException {
		return new SAXBuilder().build(f);
	}

	public static Document readXML(InputStream is) throws IOException, JDOMException {
		return new SAXBuilder().build(is);
	}

	public static void writeXmlData(Document doc, File f) throws IOException {
		// The file is closed even if output fails, and may then hold partial XML.
		try (OutputStream os = new FileOutputStream(f)) {
			new XMLOutputter(Format.getPrettyFormat()).output(doc, os);
		}
	}

	public static Element elementWithValue(String name, String value) {
		Element e = new Element(name);
		e.setText(value);
		return e;
	}

	public static String readFileToString(File f) throws IOException {
		return arrayToUTF8string(Files.readAllBytes(f.toPath()));
	}

	public static void writeStringToFile(File f, String s) throws IOException {
		// Creates the file or truncates an existing one.
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads the stream to its end; does not close it. */
	public static byte[] readStreamToArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		streamToStream(is, bos);
		return bos.toByteArray();
	}

	public static String readStreamToString(InputStream is) throws IOException {
		return arrayToUTF8string(readStreamToArray(is));
	}

	/** Copies the stream into the file; does not close the stream. */
	public static void streamToFile(InputStream is, File f) throws IOException {
		// Only the file is closed here. The caller still owns the stream.
		try (OutputStream os = new FileOutputStream(f)) {
			streamToStream(is, os);
		}
	}

	public static void streamToStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1)
			os.write(buf, 0, n);
	}

	/** Copies exactly length bytes. */
	public static void streamToStream(InputStream is, OutputStream os, long length) throws IOException {
		byte[] buf = new byte[8192];
		while (length > 0) {
			// Never asks for more than remain, so bytes after length stay in the stream.
			int n = is.read(buf, 0, (int) Math.min(buf.length, length));
			if (n == -1)
				throw new EOFException("Stream ended " + length + " bytes early");
			os.write(buf, 0, n);
			length -= n;
		}
	}

	public static String arrayToUTF8string(byte[] arr) {
		return new String(arr, StandardCharsets.UTF_8);
	}

	public static boolean equalsNull(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** Same keys, and equal values for each key. */
	public static <K, V> boolean deepMapEquals(Map<K, V> a, Map<K, V> b) {
		// Two nulls are equal. A null and a map are not.
		if (a == null || b == null)
			return a == b;
		if (a.size() != b.size())
			return false;
		// containsKey tells a missing key from one mapped to null.
		for (Map.Entry<K, V> e : a.entrySet())
			if (!b.containsKey(e.getKey()) || !equalsNull(e.getValue(), b.get(e.getKey())))
				return false;
		return true;
	}

	/** Elements joined by ", ", or "none" if empty. */
	public static String commaSeparateOrNone(Collection<?> c) {
		if (c == null || c.isEmpty())
			return "none";
		StringBuilder sb = new StringBuilder();
		for (Object o : c) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(o);
		}
		return sb.toString();
	}

	/** Elements joined by "," with no spaces; "" if empty. */
	public static String commaSeparateLowlevel(Collection<?> c) {
		StringBuilder sb = new StringBuilder();
		for (Object o : c) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(o);
		}
		return sb.toString();
	}

	/** Stable in-place sort that only swaps neighbours, so it also works for partial orders. */
	public static <T> void bubbleSort(List<T> list, Comparator<? super T> comp) {
		boolean swapped = true;
		// Each pass settles the last place, so end shrinks by one. A pass without a swap ends the
		// sort, e.g. at once for a sorted list.
		for (int end = list.size() - 1; swapped && end > 0; end--) {
			swapped = false;
			for (int i = 0; i < end; i++) {
				T a = list.get(i), b = list.get(i + 1);
				// Only > 0 swaps, so equal elements keep their order.
				if (comp.compare(a, b) > 0) {
					list.set(i, b);
					list.set(i + 1, a);
					swapped = true;
				}
			}
		}
	}

	/** Deletes a file or a directory tree; symbolic links are removed, not followed. */
	public static void deleteRecursive(File f) throws IOException {
		// listFiles gives null for plain files. A link is deleted itself rather than listed, so
		// files outside the tree are left alone.
		File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		if (children != null)
			for (File c : children)
				deleteRecursive(c);
		// A file already gone is no error. A directory that could not be emptied still throws.
		Files.deleteIfExists(f.toPath());
	}

	// Used by the Qt and Android clients.

	/** Entries as "key=value" joined by ", ", or "none" if empty. */
	public static String commaSeparate(Map<?, ?> m) {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<?, ?> e : m.entrySet())
			l.add(e.getKey() + "=" + e.getValue());
		return commaSeparateOrNone(l);
	}

	/** A duration in milliseconds as "H:MM:SS". */
	public static String formatDuration(long ms) {
		long s = ms / 1000;
		// E.g. 3723000 ms is 3723 s, giving "1:02:03". Hours do not wrap, so 90000000 ms gives
		// "25:00:00".
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** A size in bytes as "N bytes", "N.N kB", "N.N MB" or "N.N GB". */
	public static String formatFileSize(long size) {
		if (size < 1024)
			return size + " bytes";
		String[] units = { "kB", "MB", "GB" };
		// E.g. 1536 gives "1.5 kB" and 1048576 gives "1.0 MB". GB is the top unit, so 2 TB gives
		// "2048.0 GB".
		double d = size / 1024.0;
		int i = 0;
		while (d >= 1024 && i < units.length - 1) {
			d /= 1024;
			i++;
		}
		// Locale.ROOT keeps "." as the decimal mark in every locale.
		return String.format(java.util.Locale.ROOT, "%.1f %s", d, units[i]);
	}

	/** The file name's extension with its dot (".avi"), as DocSectionVideo compares it; "" if none. */
	public static String getFileExt(File f) {
		String n = f.getName();
		// The last dot counts: "a.tar.gz" gives ".gz", and ".bashrc" is all extension.
		int i = n.lastIndexOf('.');
		return i < 0 ? "" : n.substring(i);
	}

	public static boolean isEmailValid(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}
}
