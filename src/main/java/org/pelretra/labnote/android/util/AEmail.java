package org.pelretra.labnote.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;

import org.pelretra.labnote.android.R;

public class AEmail {

	private String subject = "";
	private String body = "";
	private LinkedList<String> recp = new LinkedList<String>();
	private File attachment = null;

	public AEmail() {
	}

	/**
	 * Attach a file to this email.
	 * 
	 * @param file
	 *            File
	 */
	public void attach(File file) {
		attachment = file;
	}

	/**
	 * Set a subject.
	 * 
	 * @param subject
	 *            String
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Set the body.
	 * 
	 * @param body
	 *            String
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Add a recipient. You can add more than one recipient.
	 * 
	 * @param email
	 *            String
	 */
	public void addRecipient(String email) {
		recp.add(email);
	}

	/**
	 * Offer the email to an installed email client through a chooser.
	 * 
	 * @param activity
	 *            Activity
	 */
	public void sendEmail(Activity activity) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		// EXTRA_EMAIL expects a String array; with no recipients an empty array is sent and the
		// user fills in the address.
		i.putExtra(Intent.EXTRA_EMAIL, recp.toArray(new String[] {}));
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		// NEW_TASK lets the chooser start even when the given activity is not in the foreground
		// task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (attachment != null)
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));

		// createChooser throws ActivityNotFoundException when no app handles message/rfc822, and
		// the user then gets a toast instead.
		try {
			activity.startActivity(Intent.createChooser(i,
					activity.getString(R.string.mail_send_mail)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(
					activity,
					R.string.mail_there_are_no_email_clients_installed,
					Toast.LENGTH_SHORT).show();
		}
	}

}
