/*
 * Shows a modal progress window while a QBackgroundTask runs on its own thread. runDialog links
 * the task and the dialog, shows the dialog, and starts the thread. Progress reported by the task
 * reaches setProgress through the GUI thread. When run returns or throws, the dialog is closed,
 * again through the GUI thread.
 */
package org.pelretra.labnote.qtclient.qtutil;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * A modal progress dialog shown while a task runs on a worker thread; it closes when the task
 * ends, and Cancel asks the task to stop.
 */
public class QDownloadProgressDialog extends QDialog {

	private final QProgressBar progress = new QProgressBar();
	private final QBackgroundTask task;

	private QDownloadProgressDialog(QBackgroundTask task) {
		this.task = task;
		QPushButton bCancel = new QPushButton(tr("Cancel"));
		bCancel.clicked.connect(this, "actionCancel()");
		progress.setMaximum(100);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(new QLabel(tr("Downloading...")));
		layout.addWidget(progress);
		layout.addWidget(bCancel);
		setLayout(layout);
		setWindowTitle(QtProgramInfo.programName);
		setModal(true);
		QtLabstoryResource.setWindowIcon(this);
	}

	void setProgress(double p) {
		// The task reports a fraction; 0.375 becomes 37 on the 0 to 100 bar, cut toward zero.
		progress.setValue((int) (100 * p));
	}

	public void actionCancel() {
		// The worker's own close call still comes later, once run ends.
		task.stop();
		close();
	}

	public static void runDialog(final QBackgroundTask task) {
		final QDownloadProgressDialog dia = new QDownloadProgressDialog(task);
		// Set before the thread starts, so progress reported from the first moment of run finds
		// the dialog.
		task.dialog = dia;
		dia.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					// Widgets may only be touched on the GUI thread, so the close is posted there;
					// the finally block makes it happen even when run throws.
					QApplication.invokeLater(new Runnable() {
						public void run() {
							dia.close();
						}
					});
				}
			}
		}, "QBackgroundTask").start();
	}
}
