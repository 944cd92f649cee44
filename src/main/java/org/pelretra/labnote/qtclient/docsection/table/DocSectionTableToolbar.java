/*
 * Horizontal strip of icon buttons that forwards each click to the matching action slot of the
 * DocSectionTable it was built for, plus an InsertTypeDropdown whose chosen values go to that same
 * section. Import and export sit at the left; a stretch pushes the dropdown and the column and row
 * buttons to the right edge. The section hands this widget to the document window when the table
 * or name field is clicked.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOption;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdown;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdownCallback;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionTableToolbar extends QWidget
implements InsertTypeDropdownCallback
{
  /**
   * The dropdown is created with this toolbar as its callback, so a choice made in it arrives in
   * insertDropdownType below.
   */
  private InsertTypeDropdown themenu = new InsertTypeDropdown(this);
  private QPushButton bImport;
  private QPushButton bExport;
  private QPushButton bInsertRow;
  private QPushButton bRemoveRow;
  private QPushButton bInsertColumn;
  private QPushButton bRemoveColumn;
  private DocSectionTable section;
  
  public DocSectionTableToolbar(DocSectionTable section) {
    this.bImport = newButton(QtLabstoryResource.imgTableImport, tr("Import"));
    this.bExport = newButton(QtLabstoryResource.imgTableExport, tr("Export"));
    this.bInsertRow = newButton(QtLabstoryResource.imgTableInsertRow, tr("Insert row"));
    this.bRemoveRow = newButton(QtLabstoryResource.imgTableRemoveRow, tr("Remove row"));
    this.bInsertColumn = newButton(QtLabstoryResource.imgTableInsertColumn, tr("Insert column"));
    this.bRemoveColumn = newButton(QtLabstoryResource.imgTableRemoveColumn, tr("Remove column"));
    
    this.section = section;
    QHBoxLayout blayout = new QHBoxLayout();
    blayout.addWidget(this.bImport);
    blayout.addWidget(this.bExport);
    blayout.addStretch();
    blayout.addWidget((QWidget)this.themenu);
    blayout.addWidget(this.bInsertColumn);
    blayout.addWidget(this.bRemoveColumn);
    blayout.addWidget(this.bInsertRow);
    blayout.addWidget(this.bRemoveRow);
    // The slots are looked up by name on the section, so renaming an action method in
    // DocSectionTable breaks the matching button.
    this.bImport.clicked.connect(section, "actionImport()");
    this.bExport.clicked.connect(section, "actionExport()");
    this.bInsertColumn.clicked.connect(section, "actionInsertColumn()");
    this.bInsertRow.clicked.connect(section, "actionInsertRow()");
    this.bRemoveColumn.clicked.connect(section, "actionRemoveColumn()");
    this.bRemoveRow.clicked.connect(section, "actionRemoveRow()");
    blayout.setSpacing(1);
    blayout.setContentsMargins(1, 1, 1, 1);
    setLayout(blayout);
    // The object name gives style sheets a selector for this toolbar.
    setObjectName("docsectiontoolbar");
  }
  
  /**
   * Builds an icon-only button: the text is null and the given label becomes the tooltip.
   */
  private QPushButton newButton(QPixmap icon, String hint) {
    QPushButton bCut = new QPushButton(new QIcon(icon), null);
    bCut.setToolTip(hint);
    return bCut;
  }
  
  /**
   * Forwards the values chosen in the dropdown to the section, which writes them into the current
   * row.
   */
  public void insertDropdownType(List<LimsAttributeValue> values) {
    this.section.insertDropdownType(values);
  }
  
  /**
   * Draws the widget primitive with the current style, so style-sheet backgrounds and borders also
   * apply to this QWidget subclass. The painter is ended explicitly once drawing is done.
   */
  public void paintEvent(QPaintEvent ev) {
	    QStyleOption opt = new QStyleOption();
	    opt.init(this);
	    QPainter p = new QPainter(this);
	    style().drawPrimitive(QStyle.PrimitiveElement.PE_Widget, opt, p, this);
	    p.end();
  }
}
