/*
 * Builds and shows the first-run setup dialog: a welcome text, a license page that ends the
 * program unless the user agrees, a choice between keeping an existing profile or creating a new
 * one, and a closing message. Each page is a WizardPage. The Wizard dialog calls the current
 * page's next() when Next is pressed, and a false result keeps the dialog on that page. Pages
 * appear in the order they are added, and none of them can be skipped.
 */
package org.pelretra.labnote.qtclient.wizard;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.profiles.WidgetNewAuthor;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class FirstTimeWizard {

	/**
	 * Run the first-time user wizard
	 */
	public static void runWizard(Client client){
		Wizard w=new Wizard();
		// The Skip button is hidden because every page here returns false from canSkip, so it
		// could never close the dialog.
		w.setSkipVisible(false);
		w.setTitle("First time wizard");

		// The order of these calls is the order of the steps. The license page comes before
		// profile creation, so declining quits before any profile is made.
		w.addPage(new PageWelcome());
		w.addPage(new PageLicense());
		w.addPage(new PageCreateUser(client));
		w.addPage(new PageFinal());

		// Only shows the dialog; the Wizard's show() returns at once, so this method does not wait
		// for the user to finish.
		w.runWizard();
	}

	/**
	 * Welcome screen
	 */
	public static class PageWelcome extends WizardPage{
		public PageWelcome(){
			QLabel label=new QLabel(tr("<h1>Welcome to Labstory!</h1>"+
		   "<p>This is the first time you are using the software and you will be "+
			"guided toward a first minimal setup. "+
			"All the settings are also available later in the menus</p>"
			));
			label.setWordWrap(true);
			label.setAlignment(new Qt.Alignment(Qt.AlignmentFlag.AlignVCenter));
			label.setSizePolicy(
					QSizePolicy.Policy.Expanding,
					QSizePolicy.Policy.Expanding);

			QVBoxLayout layout1=new QVBoxLayout();
			layout1.addWidget(label);

			setLayout(layout1);
		}

		public boolean canSkip(){ return false; }
		/**
		 * The welcome page has nothing to check, so Next always moves on.
		 */
		public boolean next(){ return true; }
	}

	/**
	 * Page for first-time user setup
	 */
	public static class PageCreateUser extends WizardPage{
		private QRadioButton rbHaveUser=new QRadioButton(tr("I have used the software before and\nwill manually import my profile"));
		private QRadioButton rbCreateUser=new QRadioButton(tr("I am a first-time user and wish to create a profile"));

		private WidgetNewAuthor w;
		public PageCreateUser(Client client){
			// Keeping an existing profile is the default, so pressing Next without changing the
			// choice creates nothing.
			rbHaveUser.setChecked(true);
			QButtonGroup group=new QButtonGroup();
			group.addButton(rbHaveUser);
			group.addButton(rbCreateUser);

			w=new WidgetNewAuthor(client);

			QVBoxLayout layout1=new QVBoxLayout();
			layout1.addWidget(rbHaveUser);
			layout1.addWidget(rbCreateUser);
			// The new-author form is shown under a "New user" title whichever button is chosen; it
			// is only consulted in next() when the create option is selected.
			layout1.addWidget(QTutil.withinTitledFrame("New user", w));

			setLayout(layout1);
		}

		public boolean canSkip(){ return false; }

		public boolean next(){
			if(rbCreateUser.isChecked()){
				// Moves on only when the new-author widget's tryOK returns true; false keeps the
				// user on this page.
				return w.tryOK();
			}else
				return true;
		}
	}

	/**
	 * Page for first-time user agreement
	 */
	public static class PageLicense extends WizardPage{
		private QRadioButton rbYes=new QRadioButton(tr("I agree"));
		private QRadioButton rbNo=new QRadioButton(tr("I disagree (quit)"));

		public PageLicense(){
			rbNo.setChecked(true);
			QButtonGroup group=new QButtonGroup();
			group.addButton(rbYes);
			group.addButton(rbNo);

			QTextEdit te=new QTextEdit();
			te.setText(QtProgramInfo.licenseText);
			// Read-only so the license text can be scrolled but not altered before agreeing.
			te.setReadOnly(true);

			QVBoxLayout layout1=new QVBoxLayout();
			layout1.addWidget(te);
			layout1.addWidget(rbYes);
			layout1.addWidget(rbNo);

			setLayout(layout1);
		}

		public boolean canSkip(){ return false; }

		public boolean next(){
			// Ends the whole process with status 0 instead of returning false, so the wizard never
			// reaches the later pages.
			if(rbNo.isChecked())
				System.exit(0);
			return true;
		}
	}


	/**
	 * Last screen
	 */
	public static class PageFinal extends WizardPage{
		public PageFinal(){
			QLabel label=new QLabel(tr("<h1>Labstory is ready to be used!</h1>"+
			"<p>If you wonder how to use the software, please see our "+
			"website: <a href=\"http://www.vendor-site.example/docs/\">http://www.vendor-site.example/docs/</a></p>"));
			label.setWordWrap(true);
			label.setAlignment(new Qt.Alignment(Qt.AlignmentFlag.AlignVCenter));
			label.setSizePolicy(
					QSizePolicy.Policy.Expanding,
					QSizePolicy.Policy.Expanding);

			QVBoxLayout layout1=new QVBoxLayout();
			layout1.addWidget(label);

			setLayout(layout1);
		}

		public boolean canSkip(){ return false; }

		/**
		 * Returning true on the last page makes the Wizard close the dialog, since curPage then
		 * reaches the page count.
		 */
		public boolean next(){ return true; }
	}
}
