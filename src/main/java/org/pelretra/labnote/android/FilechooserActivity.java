/*
 * A caller builds the launching Intent with buildIntent, and the picked file comes back in a
 * one-element list that getFile or getFiles reads from the result Intent. The activity lists the
 * current directory as buttons, with ".." for the parent. Tapping a folder lists that folder;
 * tapping a file takes it in open mode or copies its name into the field in save mode. The OK
 * button resolves the typed name against the current directory, and that directory survives
 * recreation through the saved instance state.
 */
package org.pelretra.labnote.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file to open or a name to save under: a list of the current directory (tap a folder to
 * enter it, a file to take it) and a name field.
 */
public class FilechooserActivity extends Activity {

	public enum SelectionMode {
		OPEN_ONE_FILE, SAVE_ONE_FILE
	}

	private static final String EXTRA_MODE = "MODE", EXTRA_NAME = "NAME", EXTRA_FILES = "FILES", STATE_DIR = "DIR";

	public static Intent buildIntent(Context context, SelectionMode mode, String defaultName) {
		Intent i = new Intent(context, FilechooserActivity.class);
		i.putExtra(EXTRA_MODE, mode);
		i.putExtra(EXTRA_NAME, defaultName);
		return i;
	}

	/** The chosen file of a result. */
	public static File getFile(Intent result) {
		// Expects a result built by choose, which puts exactly one file in the list.
		return getFiles(result).get(0);
	}

	@SuppressWarnings("unchecked")
	public static List<File> getFiles(Intent result) {
		return (List<File>) result.getSerializableExtra(EXTRA_FILES);
	}

	private SelectionMode mode;
	private File dir;
	private TextView tvDir;
	private LinearLayout llFiles;
	private EditText tfName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = (SelectionMode) getIntent().getSerializableExtra(EXTRA_MODE);
		if (savedInstanceState != null)
			dir = (File) savedInstanceState.getSerializable(STATE_DIR);
		else
			dir = Environment.getExternalStorageDirectory();
		// Falls back to the app's private files directory when the saved or external directory is
		// missing or not a directory, so showDir gets a folder to list.
		if (dir == null || !dir.isDirectory())
			dir = getFilesDir();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		tvDir = new TextView(this);
		layout.addView(tvDir);
		ScrollView sv = new ScrollView(this);
		llFiles = new LinearLayout(this);
		llFiles.setOrientation(LinearLayout.VERTICAL);
		sv.addView(llFiles);
		// Height 0 with weight 1 gives the scroll view whatever height the label, name field and
		// button leave over.
		layout.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		tfName = new EditText(this);
		tfName.setHint(R.string.nameColon);
		String name = getIntent().getStringExtra(EXTRA_NAME);
		if (name != null)
			tfName.setText(name);
		layout.addView(tfName);
		Button bOK = new Button(this);
		bOK.setText(R.string.ok);
		bOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String n = tfName.getText().toString();
				// An empty name does nothing; in open mode a name that is not an existing file is
				// ignored too, while save mode takes any name.
				if (n.length() == 0)
					return;
				File f = new File(dir, n);
				if (mode == SelectionMode.OPEN_ONE_FILE && !f.isFile())
					return;
				choose(f);
			}
		});
		layout.addView(bOK);
		setContentView(layout);
		showDir(dir);
	}

	private void showDir(File d) {
		// Updating dir first means the OK button and the saved state both use the directory now
		// shown.
		dir = d;
		tvDir.setText(d.getAbsolutePath());
		llFiles.removeAllViews();
		if (d.getParentFile() != null)
			addEntry("..", d.getParentFile());
		// listFiles returns null when the directory can't be read; the list then holds only the
		// ".." entry, if there is a parent.
		File[] files = d.listFiles();
		if (files == null)
			return;
		// File sorts by path name, so entries appear in name order with folders and files mixed
		// together.
		Arrays.sort(files);
		for (File f : files)
			addEntry(f.isDirectory() ? f.getName() + "/" : f.getName(), f);
	}

	private void addEntry(String label, final File f) {
		Button b = new Button(this);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (f.isDirectory())
					showDir(f);
				else if (mode == SelectionMode.OPEN_ONE_FILE)
					choose(f);
				else
					tfName.setText(f.getName());
			}
		});
		llFiles.addView(b);
	}

	private void choose(File f) {
		ArrayList<File> files = new ArrayList<File>();
		files.add(f);
		// The extra is an ArrayList because that is Serializable; getFiles casts it back to a
		// List.
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILES, files));
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_DIR, dir);
	}
}
