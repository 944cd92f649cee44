package org.pelretra.labnote.qtclient.qtutil;

import com.trolltech.qt.gui.QApplication;

import org.pelretra.labnote.client.connection.ClientTaskCallback;

/**
 * A task run by QDownloadProgressDialog on a worker thread; the progress it is given shows in the
 * dialog, and the dialog's cancel stops it.
 */
public abstract class QBackgroundTask extends ClientTaskCallback implements Runnable {

	QDownloadProgressDialog dialog;

	@Override
	public void setProgress(final double progress) {
		// Copied to a local, so the dialog that was checked is the one updated later on the GUI
		// thread.
		final QDownloadProgressDialog d = dialog;
		if (d != null)
			QApplication.invokeLater(new Runnable() {
				public void run() {
					d.setProgress(progress);
				}
			});
	}
}
