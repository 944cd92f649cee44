/*
 * Solves conc1 × vol1 = conc2 × vol2 for whichever one of the four fields is empty. Computed
 * fields are marked with a yellow style sheet, and editing a field removes its mark. The next
 * calculation first empties every still-marked field, so results are always recomputed from the
 * user's own inputs rather than treated as input.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QDoubleValidator;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Calculate dilutions.
 * 
 */
public class QDilutionDialog extends QDialog {
	private QPushButton bCalc = new QPushButton(tr("Calculate"));
	private QPushButton bClose = new QPushButton(tr("Close"));
	private QLineEdit tfConc1 = new QLineEdit();
	private QLineEdit tfConc2 = new QLineEdit();
	private QLineEdit tfVol1 = new QLineEdit();
	private QLineEdit tfVol2 = new QLineEdit();
	// marks fields whose value was computed
	private String ss = "background-color: yellow;";

	public QDilutionDialog() {
		bClose.clicked.connect(this, "actionOK()");
		bCalc.setDefault(true);

		// Validators restrict input to floating-point text.
		tfConc1.setValidator(new QDoubleValidator());
		tfConc2.setValidator(new QDoubleValidator());
		tfVol1.setValidator(new QDoubleValidator());
		tfVol2.setValidator(new QDoubleValidator());

		// Any text change, whether made by the user or by setText, drops the field's computed mark
		// through these slots.
		tfConc1.textChanged.connect(this, "actionClearConc1()");
		tfConc2.textChanged.connect(this, "actionClearConc2()");
		tfVol1.textChanged.connect(this, "actionClearVol1()");
		tfVol2.textChanged.connect(this, "actionClearVol2()");

		QWidget l1 = QTutil.withinTitledFrame(tr("Dilution 1"), QTutil.layoutVertical(
				QTutil.withLabel(tr("Concentration"), tfConc1), QTutil.withLabel(tr("Volume"),
						tfVol1)));
		QWidget l2 = QTutil.withinTitledFrame(tr("Dilution 2"), QTutil.layoutVertical(
				QTutil.withLabel(tr("Concentration"), tfConc2), QTutil.withLabel(tr("Volume"),
						tfVol2)));

		QHBoxLayout layoutRow1 = new QHBoxLayout();
		layoutRow1.addWidget(l1);
		layoutRow1.addWidget(l2);

		QHBoxLayout layoutRow2 = new QHBoxLayout();
		layoutRow2.addWidget(bClose);
		layoutRow2.addWidget(bCalc);

		QVBoxLayout hlayout = new QVBoxLayout();
		hlayout.addLayout(layoutRow1);
		hlayout.addStretch();
		hlayout.addLayout(layoutRow2);
		tfVol1.returnPressed.connect(this, "actionCalc()");
		tfVol2.returnPressed.connect(this, "actionCalc()");
		tfConc1.returnPressed.connect(this, "actionCalc()");
		tfConc2.returnPressed.connect(this, "actionCalc()");
		bCalc.clicked.connect(this, "actionCalc()");

		setLayout(hlayout);
		QtLabstoryResource.setWindowIcon(this);
		setWindowTitle(tr("Dilution converter"));

		show();
	}

	public void actionClearConc1() {
		tfConc1.setStyleSheet("");
	}

	public void actionClearConc2() {
		tfConc2.setStyleSheet("");
	}

	public void actionClearVol1() {
		tfVol1.setStyleSheet("");
	}

	public void actionClearVol2() {
		tfVol2.setStyleSheet("");
	}

	/**
	 * Returns null for an empty field; the formulas only read the values of filled fields.
	 */
	private Double parseDouble(QLineEdit e) {
		String s = e.text();
		return s.equals("") ? null : Double.parseDouble(s);
	}

	private void setValue(QLineEdit e, double v) {
		// setText comes first because it fires textChanged, which clears the style sheet; setting
		// the mark afterwards keeps it.
		e.setText("" + v);
		e.setStyleSheet(ss);
	}

	public void actionCalc() {
		// previously computed values are cleared so they get recomputed
		if (tfVol1.styleSheet().equals(ss))
			tfVol1.setText("");
		if (tfVol2.styleSheet().equals(ss))
			tfVol2.setText("");
		if (tfConc1.styleSheet().equals(ss))
			tfConc1.setText("");
		if (tfConc2.styleSheet().equals(ss))
			tfConc2.setText("");
		// Counts the empty fields. A value is computed only when exactly one is empty, so with
		// none or several empty, nothing changes.
		int count = 0;
		if (tfVol1.text().equals(""))
			++count;
		if (tfVol2.text().equals(""))
			++count;
		if (tfConc1.text().equals(""))
			++count;
		if (tfConc2.text().equals(""))
			++count;
		// Only the branch for the single empty field fires. For example, conc1 10, vol1 empty,
		// conc2 2 and vol2 50 give vol1 = 2 × 50 / 10 = 10, shown in yellow.
		if (count == 1) {
			Double vol1 = parseDouble(tfVol1);
			Double vol2 = parseDouble(tfVol2);
			Double conc1 = parseDouble(tfConc1);
			Double conc2 = parseDouble(tfConc2);
			if (tfVol1.text().equals("")) {
				vol1 = conc2 * vol2 / conc1;
				setValue(tfVol1, vol1);
			}
			if (tfVol2.text().equals("")) {
				vol2 = conc1 * vol1 / conc2;
				setValue(tfVol2, vol2);
			}
			if (tfConc1.text().equals("")) {
				conc1 = conc2 * vol2 / vol1;
				setValue(tfConc1, conc1);
			}
			if (tfConc2.text().equals("")) {
				conc2 = conc1 * vol1 / vol2;
				setValue(tfConc2, conc2);
			}
		}
	}

	public void actionOK() {
		close();
	}

	/**
	 * exec blocks until the dialog is closed.
	 */
	public static void runDialog() {
		QDilutionDialog w = new QDilutionDialog();
		w.exec();
	}

	/**
	 * Standalone launcher for trying the dialog.
	 */
	public static void main(String[] args) {
		QApplication.initialize(args);
		runDialog();
		QTutil.execStaticQApplication();
	}
}
