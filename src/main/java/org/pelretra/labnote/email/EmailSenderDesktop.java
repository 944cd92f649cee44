/*
 * Opens the desktop mail client with a prefilled message by building a mailto URI from the
 * recipients, the subject, the body and the file's absolute path, which is passed as an attachment
 * parameter.
 */
package org.pelretra.labnote.email;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collection;

import org.pelretra.labnote.client.LabnoteUtil;

public class EmailSenderDesktop implements EmailSender{
	@Override
	public void sendFile(String emailSubject, String body, String from, Collection<String> to, File file) throws IOException {
		String toListString="";
		
		// With null or empty recipients the address part stays empty, giving a URI that starts
		// "mailto:?subject=".
		if (to!=null && !to.isEmpty()){
			toListString=LabnoteUtil.commaSeparateOrNone(to);
		}
		
		Desktop fDesktop = Desktop.getDesktop();
		// Subject, body and path are percent-encoded; a URI that still cannot be built
		// makes the URI constructor throw, and that is rethrown as IOException.
		String url="mailto:"+toListString+"?subject="+encode(emailSubject)+"&body="+encode(body)+"&attachment="+encode(file.getAbsolutePath());
		try {
			URI mailTo=new URI(url);
			System.out.println(mailTo);
			fDesktop.mail(mailTo);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IOException("Error making URI "+e.getMessage());
		} 		
		
	}

	private static String encode(String s) throws IOException {
		// URLEncoder writes spaces as "+", which a mailto URI does not read as a space, so each
		// "+" becomes "%20": "lab notes" turns into "lab%20notes". valueOf turns a null argument
		// into the text "null".
		return URLEncoder.encode(String.valueOf(s), "UTF-8").replace("+", "%20");
	}

	public static void main(String[] args) {
		
	}

}
