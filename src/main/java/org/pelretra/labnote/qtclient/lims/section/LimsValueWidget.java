package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.core.QDateTime;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDateTimeEdit;
import com.trolltech.qt.gui.QDoubleValidator;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIntValidator;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QWidget;

import java.math.BigDecimal;
import java.util.Collection;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

/**
 * An editor widget for either a new or an existing value
 */
public abstract class LimsValueWidget extends QWidget {
	private QPushButton bChooseItem = null;
	private LimsAttributeID thisName;
	private LimsForeignKey foreignKey;
	private LimsTableManager limsManager;
	private LimsAttributeType type;
	private QWidget editor;
	private Object listener;

	public LimsValueWidget(LimsTableManager limsManager, final LimsAttributeValue thisValue, String description,
			boolean readOnly, LimsAttributeID thisName, LimsForeignKey foreignKey) {
		this.thisName = thisName;
		this.foreignKey = foreignKey;
		this.limsManager = limsManager;
		
		// With no value there is no type, and getType() returns null; the editor becomes a plain
		// "N/A" label.
		if(thisValue==null){
			type = null;
		} else {
			type = thisValue.getType();
		}
		
		//create button for foreign key
		if (foreignKey != null && (!readOnly)) {
			bChooseItem = new QPushButton("...");
			bChooseItem.clicked.connect(this, "actionChooseItem()");
			// A foreign-key column can only be changed through the chooser dialog, so its editor
			// is forced read-only; the button stays usable.
			readOnly=true;
		}

		if (thisValue == null) {
			this.editor = new QLabel("N/A");
		} else if (thisValue instanceof LimsAttributeValueInteger) {
			//Choose appropriate editor depending on data type
			final LimsAttributeValueInteger castValue = (LimsAttributeValueInteger) thisValue;

			final QLineEdit tfEdit = new QLineEdit();
			tfEdit.setValidator(new QIntValidator());
			tfEdit.setText("" + castValue.getValue());
			tfEdit.setToolTip(description);
			// The listener is held in a field so it stays referenced for as long as the widget
			// exists; change() must be public so the signal can be connected to it by name.
			listener = new Object() {
				public void change() {
					String s = tfEdit.text();
					// Empty or partial text does not create a value, so the held value stays at
					// the last complete entry; editEvent() still fires on every change.
					if (!s.equals("")) {
						try {
							setValue(new LimsAttributeValueInteger(Integer.parseInt(s)));
						} catch (NumberFormatException e) {
							// Intermediate text such as a lone "-" is not a number yet.
						}
					}
					editEvent();
				}
			};
			// Line edits report every keystroke through editEvent() and report finished editing
			// only on Return, through enterEvent().
			tfEdit.textChanged.connect(listener, "change()");
			tfEdit.returnPressed.connect(this, "enterEvent()");
			tfEdit.setReadOnly(readOnly);
			this.editor = tfEdit;

		} else if (thisValue instanceof LimsAttributeValueDecimal) {
			final LimsAttributeValueDecimal castValue = (LimsAttributeValueDecimal) thisValue;

			final QLineEdit tfEdit = new QLineEdit();
			tfEdit.setValidator(new QDoubleValidator());
			tfEdit.setText(""+castValue.getValue());
			tfEdit.setToolTip(description);

			listener = new Object() {
				public void change() {
					String s = tfEdit.text();
					// Empty or partial text is skipped here too; otherwise the field text becomes
					// a BigDecimal as typed, so "1.50" keeps its scale of 2.
					if (!s.equals("")) {
						try {
							setValue(new LimsAttributeValueDecimal(new BigDecimal(s)));
						} catch (NumberFormatException e) {
							// Intermediate text such as "-", "." or "1e" is not a number yet.
						}
					}
					editEvent();
				}
			};
			tfEdit.textChanged.connect(listener, "change()");
			tfEdit.returnPressed.connect(this, "enterEvent()");
			tfEdit.setReadOnly(readOnly);
			this.editor = tfEdit;
		} else if (thisValue instanceof LimsAttributeValueText) {
			final LimsAttributeValueText castValue = (LimsAttributeValueText) thisValue;

			final QLineEdit tfEdit = new QLineEdit();
			tfEdit.setText(castValue.getValue());
			tfEdit.setToolTip(description);

			listener = new Object() {
				public void change() {
					setValue(new LimsAttributeValueText(tfEdit.text()));
					editEvent();
				}
			};
			tfEdit.textChanged.connect(listener, "change()");
			tfEdit.returnPressed.connect(this, "enterEvent()");
			tfEdit.setReadOnly(readOnly);
			this.editor = tfEdit;
		} else if (thisValue instanceof LimsAttributeValueTime) {
			final QDateTimeEdit timeedit = new QDateTimeEdit();

			LimsAttributeValueTime castValue = (LimsAttributeValueTime) thisValue;
			QDateTime dt = new QDateTime();
			// Stored times are milliseconds since the epoch, in both directions.
			dt.setMSecsSinceEpoch(castValue.getValue());
			timeedit.setDateTime(dt);

			listener = new Object() {
				public void change() {
					long val = timeedit.dateTime().toMSecsSinceEpoch();
					setValue(new LimsAttributeValueTime(val));
					editEvent();
					// Date and checkbox edits are discrete, so each change counts as both an edit
					// and a finished edit.
					enterEvent();
				}
			};
			timeedit.setCalendarPopup(true);
			timeedit.setToolTip(description);
			timeedit.dateTimeChanged.connect(listener, "change()");
			timeedit.setReadOnly(readOnly);
			this.editor = timeedit;
		} else if (thisValue instanceof LimsAttributeValueBoolean) {
			final LimsAttributeValueBoolean castValue = (LimsAttributeValueBoolean) thisValue;

			final QCheckBox cb = new QCheckBox();
			cb.setChecked(castValue.getValue());
			cb.setToolTip(description);

			listener = new Object() {
				public void change() {
					setValue(new LimsAttributeValueBoolean(cb.isChecked()));
					editEvent();
					enterEvent();
				}
			};
			cb.stateChanged.connect(listener, "change()");
			System.out.println("-----readonly "+readOnly);
			// Checkboxes have no read-only mode, so read-only is shown as disabled.
			cb.setEnabled(!readOnly);
			this.editor = cb;
		} else {
			// Types without an editor are shown as a label and never call setValue.
			this.editor = new QLabel(tr("Unsupported type"));
			editor.setToolTip(description);
		}
		editor.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Fixed);
		// Focus given to this widget goes straight to the editor.
		setFocusProxy(editor);

		//Add editor and button if any
		QHBoxLayout layout = new QHBoxLayout();
		layout.addWidget(editor);
		if(bChooseItem!=null)
			layout.addWidget(bChooseItem);
		// Zero margin and spacing let the widget fill a table cell like a plain editor.
		layout.setMargin(0);
		layout.setSpacing(0);
		setLayout(layout);
	}

	/**
	 * Obtain the type of this data field
	 */
	public LimsAttributeType getType(){
		return type;
	}

	public LimsValueWidget(LimsTableManager limsManager, final LimsAttributeValue thisValue, LimsAttributeDeclaration attrDecl,
			boolean readOnly, LimsAttributeID thisName, LimsForeignKey foreignKey) {
		// A null declaration gives an empty tooltip.
		this(limsManager, thisValue, attrDecl==null ? "" : attrDecl.description, readOnly, thisName, foreignKey);
	}

	/**
	 * Select another entry and copy it into the field
	 */
	public void actionChooseItem() {
		Collection<LimsAttributeValue> vals = DialogSelectReferencedValue.openDialog(limsManager, foreignKey, thisName);
		if (vals != null) {
			// Only the first selected value is used; the dialog result is null when nothing was
			// chosen.
			LimsAttributeValue v = vals.iterator().next();
			setValue(v);
			if (editor instanceof QLineEdit) {
				//Text, decimal, integer
				QLineEdit e = (QLineEdit) editor;
				// Setting the text fires textChanged, so the listener calls setValue and editEvent
				// again with the parsed text.
				e.setText(v.toString());
			} else if (editor instanceof QDateTimeEdit) {
				QDateTimeEdit e = (QDateTimeEdit) editor;

				QDateTime dt = new QDateTime();
				// The cast assumes the chosen value has the same type as this field.
				dt.setMSecsSinceEpoch(((LimsAttributeValueTime) v).getValue());
				e.setDateTime(dt);
			} else if (editor instanceof QCheckBox) {
				QCheckBox e = (QCheckBox) editor;
				e.setChecked(((LimsAttributeValueBoolean) v).getValue());
			}
		}
	}
	
	/**
	 * Called whenever the UI is changed. Will be called with EVERY keystroke if appropriate!
	 */
	public abstract void editEvent();
	
	/**
	 * Called on an event that signifies the user has finished editing the field
	 */
	public abstract void enterEvent();
	
	/**
	 * Set the value that this widget holds.
	 * This should not cause the UI, which already is consistent with the value that was set,
	 * to be updated. The sole purpose is to keep the value in this widget's state consistent
	 * with what is currently shown in the UI.
	 */
	public abstract void setValue(LimsAttributeValue v);
}
