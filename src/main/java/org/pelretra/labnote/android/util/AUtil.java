package org.pelretra.labnote.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;

/**
 * Small Android helpers shared by the activities and views.
 */
public class AUtil {

	/** Where the user's manual lives; openHelpURL appends the page. */
	public static final String helpURL = "http://www.vendor-site.example/docs/";

	/** A fresh id for views made in code (never clashes with aapt's ids, which are 0x7f......). */
	public static int generateViewId() {
		return View.generateViewId();
	}

	public static String formatDateTime(Context context, long millis) {
		return formatDateTime(context, new Date(millis));
	}

	public static String formatDateTime(Context context, Date date) {
		// Date and time in the user's locale formats, joined by one space.
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}

	/** The elements as keys, each with the value null. */
	public static <E> Map<E, String> asNullMap(Collection<E> c) {
		// LinkedHashMap keeps the collection's order. Duplicate elements collapse into one key.
		Map<E, String> m = new LinkedHashMap<E, String>();
		for (E e : c)
			m.put(e, null);
		return m;
	}

	/** True if an author profile is chosen; else tells the user and gives false. */
	public static boolean checkAuthorSelected(Context context, Client client) {
		// client must not be null. Only the profile may be missing.
		if (client.getCurrentUserProfile() == null) {
			Toast.makeText(context, R.string.err_no_profile_selected, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/** Runs the task on the pool, so tasks do not wait for each other. */
	public static void execAsync(AsyncTask<Void, ?, ?> task) {
		// The task must not have been started before, or AsyncTask throws.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void openHelpURL(Context context, String page) {
		// page is appended as it stands after the trailing "/", e.g. "x.html" gives
		// ".../docs/x.html".
		openURL(context, helpURL + page);
	}

	public static void openURL(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Required when context is not an Activity, e.g. the application context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
