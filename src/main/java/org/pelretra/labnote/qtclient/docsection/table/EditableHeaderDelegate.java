/*
 * Item delegate that lets EditableHeaderView edit header labels in place. Each hook maps the
 * position carried in the index (its column for a horizontal header, its row for a vertical one)
 * to a logical section through the header. It then reads or writes the model's header data under
 * the edit role instead of cell data. The editor widget comes from the item editor factory for the
 * type that qvariantTypeForObject gives, and it is placed over the rectangle the header last
 * painted for that section.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.QtProperty;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QItemDelegate;
import com.trolltech.qt.gui.QItemEditorFactory;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QWidget;

public class EditableHeaderDelegate extends QItemDelegate {

	private Qt.Orientation orientation;
	private EditableHeaderView header;

	public EditableHeaderDelegate(Qt.Orientation orientation, EditableHeaderView header) {
		super();
		this.orientation = orientation;
		this.header = header;
	}

	@Override
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
		QItemEditorFactory factory = editorFactory();
		// The header passes the section position as the index row or column; it is mapped to a
		// logical section before the model is asked.
		int logicalIndex = logicalIndex(index);
		Object data = index.model().headerData(logicalIndex, orientation, Qt.ItemDataRole.EditRole);

		int datatype = qvariantTypeForObject(data);
		QWidget editor = factory.createEditor(datatype, parent);
		
		return editor;
	}
	
	
	// Header values are always edited as strings
	public static int qvariantTypeForObject(Object o)
	{
		return 10;
	}
	
	/**
	 * Uses the editor's user property; if several are marked as user properties, the last one
	 * listed wins. Otherwise it falls back to the factory's value property name for the type. An
	 * empty name makes both setEditorData and setModelData do nothing.
	 */
	private String getName(QWidget editor, QModelIndex index, Object value) {
		String name = null;
		for(QtProperty p : editor.properties())
			if(p.isUser())
				name = p.name();
		if(name == null)
			name = editorFactory().valuePropertyName(qvariantTypeForObject(value)).toString();
		return name;
	}

	@Override
	public void setEditorData(QWidget editor, QModelIndex index) {
		int logicalIndex = logicalIndex(index);
		Object value = index.model().headerData(logicalIndex, orientation, Qt.ItemDataRole.EditRole);
		String name = getName(editor, index, value);
		if(!name.isEmpty())
			editor.setProperty(name, value);
	}

	@Override
	public void setModelData(QWidget editor, QAbstractItemModel model, QModelIndex index) {
		int logicalIndex = logicalIndex(index);
		// The current header value is read only to choose the property name; the new value is read
		// from the editor and stored under the edit role.
		Object value = index.model().headerData(logicalIndex, orientation, Qt.ItemDataRole.EditRole);
		String name = getName(editor, index, value);
		if(!name.isEmpty())
			model.setHeaderData(logicalIndex, orientation, editor.property(name), Qt.ItemDataRole.EditRole);
	}

	@Override
	public void updateEditorGeometry(QWidget editor, QStyleOptionViewItem option, QModelIndex index) {
		// The rectangle is the one paintSection last recorded for this section; sectionRect gives
		// null if that section was never painted.
		int logicalIndex = logicalIndex(index);
		QRect rect = header.sectionRect(logicalIndex);
		editor.setGeometry(rect);
	}

	/**
	 * The logical section of the position that the header passed as the row, or as the column of
	 * a horizontal header.
	 */
	private int logicalIndex(QModelIndex index) {
		return header.logicalIndex(orientation == Qt.Orientation.Horizontal ? index.column() : index.row());
	}

	/**
	 * Prefers a factory set on this delegate and otherwise falls back to Qt's default factory.
	 */
	private QItemEditorFactory editorFactory() {
		QItemEditorFactory factory = itemEditorFactory();
		if (factory == null) {
			factory = QItemEditorFactory.defaultFactory();
		}
		return factory;
	}
}
