package org.pelretra.labnote.email;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import org.pelretra.labnote.client.LabnoteUtil;

public class EmailSenderDesktop implements EmailSender{
	@Override
	public void sendFile(String emailSubject, String body, String from, Collection<String> to, File file) throws IOException {
		// With no recipients the mailto address stays empty and only the query part is filled.
		String toListString="";
		
		if (to!=null && !to.isEmpty()){
			toListString=LabnoteUtil.commaSeparateOrNone(to);
		}
		
		Desktop fDesktop = Desktop.getDesktop();
		// Subject, body and path are joined without escaping, so spaces or reserved characters
		// make the URI constructor throw, and that is rethrown as IOException.
		String url="mailto:"+toListString+"?subject="+emailSubject+"&body="+body+"&attachment="+file.getAbsolutePath();
		try {
			URI mailTo=new URI(url);
			System.out.println(mailTo);
			fDesktop.mail(mailTo);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IOException("Error making URI "+e.getMessage());
		} 		
		
	}

	public static void main(String[] args) {
		
	}

}
