/*
 * Edits cells of the insert-record table. For a cell, it finds the attribute by column position in
 * the model's table declaration and the record by row, then hands the record's stored value to an
 * editor widget. Qt calls createEditor, then setEditorData, and on commit setModelData, which
 * writes the editor's held value back into the record's value table under the same attribute. The
 * delegate reads the model's public declaration and records directly rather than through the Qt
 * data API.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTableView;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;

public class LimsInsertTableDelegate extends QStyledItemDelegate {

	/**
	 * Shared with the view; its fields are read on every call, so replacing the model's
	 * declaration or records changes what later editors see.
	 */
	private LimsInsertTableModel model;
	private LimsTableManager limsMgr;
	
	public LimsInsertTableDelegate(LimsInsertTableModel model) {
		this.model = model;
	}

	public QWidget createEditor(QWidget parent,
			QStyleOptionViewItem option, QModelIndex index) {
		int attrIndex = index.column();
		int row = index.row();

		DocumentObjectLimsTableDeclaration tableDecl = model.tableDecl;
		DocumentObjectLimsInsertRecords insrec = model.insrec;

		// Column index maps to an attribute by position in the declaration's attribute list, the
		// same mapping the model uses for its columns and headers.
		LimsAttributeID attrID = tableDecl.getAttributeList().get(attrIndex);
		LimsAttributeDeclaration attrDecl = tableDecl.getAttribute(attrID);

		LimsTableRecord rec = insrec.records.get(row);
		LimsAttributeValue value = rec.valueTable.get(attrID);

		LimsForeignKey fkey = null;
		LimsValueWidget widget = new LimsValueWidgetStoring(limsMgr, value, attrDecl, false, attrID, fkey);
		widget.setParent(parent);
		System.out.println("create editor!");
		return widget;
	}

	public void setEditorData(QWidget editor, QModelIndex index) {
		int attrIndex = (int) index.column();
		int row = (int) index.row();

		DocumentObjectLimsTableDeclaration tableDecl = model.tableDecl;
		DocumentObjectLimsInsertRecords insrec = model.insrec;

		LimsAttributeID attrID = tableDecl.getAttributeList().get(attrIndex);

		LimsTableRecord rec = insrec.records.get(row);
		LimsAttributeValue value = rec.valueTable.get(attrID);

		// The cast relies on the editor having come from createEditor above; the overridden
		// setValue only replaces the held value.
		LimsValueWidgetStoring widget = (LimsValueWidgetStoring)editor;
		widget.setValue(value);
	}

	public void setModelData(QWidget editor, QAbstractItemModel itemModel, QModelIndex index) {
		LimsValueWidgetStoring widget = (LimsValueWidgetStoring)editor;
		int attrIndex = (int) index.column();
		int row = (int) index.row();

		DocumentObjectLimsTableDeclaration tableDecl = model.tableDecl;
		DocumentObjectLimsInsertRecords insrec = model.insrec;

		LimsAttributeID attrID = tableDecl.getAttributeList().get(attrIndex);
		LimsTableRecord rec = insrec.records.get(row);
		// The itemModel argument is not used; the value goes straight into the record, and this
		// path emits no change signal of its own.
		rec.valueTable.put(attrID, widget.value); 
	}

	public void updateEditorGeometry(QWidget editor,
			QStyleOptionViewItem option, QModelIndex index) {
		super.updateEditorGeometry(editor, option, index);
		// After the base call, the geometry is set to exactly the cell rectangle so the editor
		// covers the cell.
		editor.setGeometry(option.rect());
	}

	/**
	 * Value widget that keeps the value it was constructed or set with so the delegate can read it
	 * back; editEvent and enterEvent are overridden with empty bodies, so the base widget's
	 * handling of those events does not run.
	 */
	public static class LimsValueWidgetStoring extends LimsValueWidget
	{
		private LimsAttributeValue value;
		
		public LimsValueWidgetStoring(LimsTableManager limsManager,
				LimsAttributeValue thisValue, LimsAttributeDeclaration attrDecl,
				boolean readOnly, LimsAttributeID thisName,
				LimsForeignKey foreignKey) {
			super(limsManager, thisValue, attrDecl, readOnly, thisName, foreignKey);
			this.value = thisValue;
		}

		@Override
		public void editEvent() {
		}

		@Override
		public void setValue(LimsAttributeValue value) {
			this.value = value;
		}

		@Override
		public void enterEvent() {
		}
	
	}

}
