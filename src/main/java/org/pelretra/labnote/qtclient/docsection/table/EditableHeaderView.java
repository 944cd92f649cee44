/*
 * Header view for the table section that selects whole rows or columns on click and opens an
 * editor on double click. mousePressEvent lets the base class handle the press, gathers the fully
 * selected rows and columns, and passes them to mousePressSelect. That method replaces, toggles or
 * extends the selection depending on Control and Shift. paintSection records each section's
 * rectangle by logical index, so that EditableHeaderDelegate can position its editor through
 * sectionRect.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;
import java.util.TreeSet;

public class EditableHeaderView extends QHeaderView {

	/**
	 * Last painted rectangle for each logical section, refreshed on every paint.
	 */
	private HashMap<Integer, QRect> sections = new HashMap<Integer, QRect>();

	public EditableHeaderView(Qt.Orientation orientation, QWidget parent) {
		super(orientation, parent);
	}

	public QRect sectionRect(int logicalIndex) {
		return sections.get(logicalIndex);
	}
	
    @QtBlockedSlot
    protected void mousePressEvent(QMouseEvent event) {
        // The base class handles the press first; the selection is then set again below according
        // to the modifiers.
        super.mousePressEvent(event);
        
        boolean holdShift = event.modifiers().isSet(Qt.KeyboardModifier.ShiftModifier);
        boolean holdControl = event.modifiers().isSet(Qt.KeyboardModifier.ControlModifier);

        
        // These are snapshots of the rows and columns that are fully selected after the base
        // handling.
        TreeSet<Integer> selrows = new TreeSet<Integer>();
        TreeSet<Integer> selcols = new TreeSet<Integer>();
        for (QModelIndex i : selectionModel().selectedRows())
        	selrows.add(i.row());
        for (QModelIndex i : selectionModel().selectedColumns())
        	selcols.add(i.column());
        
        
        if (event.button() == Qt.MouseButton.LeftButton) {
  	      // idx is the visual position under the pointer along this header's axis; pick chooses x
  	      // or y.
  	      int idx = visualIndexAt(pick(event.pos()));

  	      
  	      // A horizontal header treats columns as its own sections and rows as the other
  	      // direction; a vertical header does the reverse.
  	      if (orientation() == Qt.Orientation.Horizontal) mousePressSelect(idx, QItemSelectionModel.SelectionFlag.Columns, holdControl, holdShift, selcols, selrows, orientation()); 
  	      else if (orientation() == Qt.Orientation.Vertical) mousePressSelect(idx, QItemSelectionModel.SelectionFlag.Rows, holdControl, holdShift, selrows, selcols, orientation()); 
  	      else throw new RuntimeException("Bad orientation");
  	  
        }
    }

	/**
	 * head holds the selected sections along this header and headOther those across it. Selecting
	 * the cell at idx in row 0 or column 0 with the Rows or Columns flag selects that whole line.
	 */
	private void mousePressSelect(int idx, QItemSelectionModel.SelectionFlag flagOrientation, boolean holdControl, boolean holdShift, TreeSet<Integer> head, TreeSet<Integer> headOther, Qt.Orientation ori)
	{
      QItemSelectionModel.SelectionFlags flags;
      
	      // Get model index of current position.
	      QModelIndex persistent;
	      if(ori == Qt.Orientation.Vertical) persistent = model().index(idx, 0);
	      else persistent = model().index(0, idx);
      
	      // Control toggles one section only when nothing is selected in the other direction; the
	      // flags follow the header orientation.
	      if (holdControl && headOther.isEmpty()) {
	        if (head.contains(idx)) {
	          flags = new QItemSelectionModel.SelectionFlags(new QItemSelectionModel.SelectionFlag[] { flagOrientation, QItemSelectionModel.SelectionFlag.Deselect });
	        } else {
	          flags = new QItemSelectionModel.SelectionFlags(new QItemSelectionModel.SelectionFlag[] { flagOrientation, QItemSelectionModel.SelectionFlag.Select });
	        } 

	        
	        selectionModel().select(persistent, flags);
	      
	      }
	      else if (holdShift && headOther.isEmpty() && !head.isEmpty()) {
	        flags = new QItemSelectionModel.SelectionFlags(new QItemSelectionModel.SelectionFlag[] { flagOrientation, QItemSelectionModel.SelectionFlag.Select });
	        if (idx < head.first().intValue()) { // click before currently first selected
	          for (int i = idx; i < head.first().intValue(); i++) {
	        	  QModelIndex persistent2;
	        	  if(ori == Qt.Orientation.Vertical) persistent2 = model().index(i, 0);
	        	  else persistent2 = model().index(0, i);
	            selectionModel().select(persistent2, flags);
	          } 
	        } else if (idx > head.last().intValue()) { // click after currently last selected
	          for (int i = head.last().intValue() + 1; i <= idx; i++) {
	        	  QModelIndex persistent2;
	        	  if(ori == Qt.Orientation.Vertical) persistent2 = model().index(i, 0);
	        	  else persistent2 = model().index(0, i);
	            selectionModel().select(persistent2, flags);
	          } 
	        } 
	      } else {
	        // A plain click, or a modifier click while the other direction has a selection,
	        // replaces the whole selection with this one section.
	        flags = new QItemSelectionModel.SelectionFlags(new QItemSelectionModel.SelectionFlag[] { flagOrientation, QItemSelectionModel.SelectionFlag.ClearAndSelect });
	        selectionModel().select(persistent, flags);
	      } 
	    }

	
	public void mouseDoubleClickEvent(QMouseEvent event) {
	    super.mouseDoubleClickEvent(event);
	    
	    // The visual position goes into the index unchanged; the delegate maps it to a logical
	    // section before it touches header data.
	    int idx = visualIndexAt(pick(event.pos()));
	    
	  // Get model index of current position: a row for the vertical header, a column for the
	  // horizontal one, so it is valid for every section.
	    QModelIndex persistent = orientation() == Qt.Orientation.Vertical ? model().index(idx, 0) : model().index(0, idx);
	    // Only the left button starts editing; edit routes through the delegate installed on this
	    // header.
	    if (event.button() == Qt.MouseButton.LeftButton) {
	      edit(persistent, QAbstractItemView.EditTrigger.DoubleClicked, event);
	    } 
	  }

	@Override
	public void paintSection(QPainter painter, QRect rect, int logicalIndex) {
		// The rectangle is recorded before painting, so it is available when the delegate next
		// places an editor.
		sections.put(logicalIndex, rect);
		super.paintSection(painter, rect, logicalIndex);
	}

	
    private int pick(QPoint pos) {
        return orientation() == Qt.Orientation.Horizontal ? pos.x() : pos.y();
    }
}
