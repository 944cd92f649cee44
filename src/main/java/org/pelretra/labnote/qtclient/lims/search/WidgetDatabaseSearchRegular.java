/*
 * Builds a query from rows, each picking an attribute, a relation operator and a value. getQuery
 * turns every row into one rule and combines them. All rows share the column map of the enclosing
 * widget. updateAvailableColumns replaces that map, and each row then rebuilds its attribute list,
 * keeping its choice only if it is still a key. A row recreates its value editor when the
 * attribute type changes. Edits made in that editor reach the row's val through a setValue
 * callback, which getRule reads.
 */
package org.pelretra.labnote.qtclient.lims.search;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsSingleQueryRule;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * A widget designed to build queries from rows of attribute, relation and value.
 *
 */
@SuppressWarnings("serial")
public class WidgetDatabaseSearchRegular extends QWidget {
    public Signal0        searched            = new Signal0();

    private final QIcon   iconRemoveField     = new QIcon(QtLabstoryResource.remove);

    private final QPushButton   bAdd                      = new QPushButton("Add field");

    private final QPushButton   bSearch                   =
                                                                  new QPushButton(new QIcon(
                                                                          QtLabstoryResource.search),
                                                                          tr("Search"));

    /**
     * Rows in display order, which is also the order in which getQuery collects rules;
     * actionRemove takes a row out of both this list and layoutRows.
     */
    private LinkedList<RowField>      rowFields;

    private final QVBoxLayout layoutRows;

    /**
     * The map passed in is kept as is rather than copied, so later changes by the caller show up
     * here.
     */
    private TreeMap<LimsAttributeReference, LimsAttributeDeclaration> mapColumns;

    private LimsTableManager limsManager;

    public WidgetDatabaseSearchRegular(LimsTableManager limsManager) {
        super();
        this.limsManager=limsManager;
        rowFields = new LinkedList<RowField>();
        mapColumns = new TreeMap<LimsAttributeReference, LimsAttributeDeclaration>();
        layoutRows = new QVBoxLayout();
        // Starts with one row; rowFields, mapColumns and layoutRows must be set first, because
        // addField and the RowField constructor read them.
        actionAddField();
        final QVBoxLayout bLayout = new QVBoxLayout();
        bLayout.addStretch();
        bLayout.addWidget(bAdd);
        bLayout.addWidget(bSearch);
        bLayout.setContentsMargins(0, 0, 0, 0);
        bLayout.setSpacing(0);
        bAdd.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
        bSearch.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
        final QHBoxLayout totalLayout = new QHBoxLayout();
        totalLayout.addLayout(layoutRows);
        totalLayout.addLayout(bLayout);
        totalLayout.setContentsMargins(0, 0, 0, 0);
        totalLayout.setSpacing(0);
        setLayout(totalLayout);
        bSearch.clicked.connect(this, "actionSearch()");
        bAdd.clicked.connect(this, "actionAddField()");
    }

    public RowField addField() {
        final RowField r=new RowField();
        rowFields.add(r);
        layoutRows.addWidget(r);
        return r;
    }

    public void actionAddField() {
        addField();
    }

    /**
     * Includes rows with no attribute chosen, whose rule has a null reference; once every row is
     * removed, the list given to combineAll is empty.
     */
    public LimsQuery getQuery() {
        final LinkedList<LimsSingleQueryRule> listq = new LinkedList<LimsSingleQueryRule>();
        for (final RowField r : rowFields) {
            listq.add(r.getRule());
        }
        return LimsSingleQueryRule.combineAll(listq);
    }
    
    public void printError(String text) {
        QTutil.printError(this,text);
    }
    
    public void actionSearch() {
        searched.emit();
    }
    
    /**
     * Non-static, so each row reads the enclosing widget's mapColumns, limsManager and layoutRows.
     */
    public class RowField extends QWidget {
        /**
         * Null means the blank first entry of the attribute combo is chosen.
         */
        private LimsAttributeReference currentAttrRef; 
        
        private LimsValueWidget  wValue;

        private QPushButton      bRemove        =
                                                        new QPushButton(iconRemoveField, "");

        private QComboBox        comboRelation  =
                                                        new QComboBox();

        private QComboBox        comboAttr      =
                                                        new QComboBox();
        
        /**
         * Mirrors comboAttr index for index: 0 is null for the blank entry, then the map keys in
         * TreeMap order. With two columns, combo index 2 maps to the second key.
         */
        private LinkedList<LimsAttributeReference> attrList;

        /**
         * Starts as integer 0 until an attribute with a type is chosen.
         */
        private LimsAttributeValue val;

        private boolean updatingList=false;// suppresses combo box change handling while the lists are rebuilt

        private QHBoxLayout layout;

        public RowField() {
            layout=new QHBoxLayout();
            attrList = new LinkedList<LimsAttributeReference>();
            val = new LimsAttributeValueInteger(0);
            comboAttr.setSizeAdjustPolicy(QComboBox.SizeAdjustPolicy.AdjustToContents);
            comboRelation.setSizeAdjustPolicy(QComboBox.SizeAdjustPolicy.AdjustToContents);
            layout.setSpacing(0);
            layout.setMargin(0);
            updateRowLayout();
            setLayout(layout);
            bRemove.clicked.connect(this, "actionRemove()");
            comboAttr.currentIndexChanged.connect(this,"actionComboAttr()");
            comboRelation.currentIndexChanged.connect(this,"actionComboAttr()");
            // Fills the combos and creates the value widget first; actionComboAttr then syncs
            // currentAttrRef with the combo, where index 0 gives null.
            updateAvailableColumns();
            actionComboAttr();
        }

        /**
         * Removing everything and re-adding it in a fixed order puts a newly created value widget
         * between the relation combo and the remove button.
         */
        private void updateRowLayout() {
            layout.removeWidget(comboAttr);
            layout.removeWidget(comboRelation);
            if (wValue!=null) layout.removeWidget(wValue);
            layout.removeWidget(bRemove);
            layout.addWidget(comboAttr);
            layout.addWidget(comboRelation);
            if (wValue!=null) layout.addWidget(wValue);
            layout.addWidget(bRemove);
        }

        
        /**
         * Looks the declaration up through limsManager instead of mapColumns; returns null when no
         * attribute is chosen.
         */
        public LimsAttributeDeclaration getAttrDecl() {
            if (currentAttrRef==null) {
                return null;
            } else {
                DocumentObjectLimsTableDeclaration tdecl=limsManager.getTableDeclaration(currentAttrRef.getTable());
                return tdecl.getAttribute(currentAttrRef.getAttribute());
            }
        }

        public void updateAvailableColumns() {            
            // Each removeItem and addItem can fire currentIndexChanged; the flag stops
            // actionComboAttr from resetting currentAttrRef halfway through the rebuild.
            updatingList=true;
            attrList.clear();
            attrList.add(null);
            attrList.addAll(mapColumns.keySet());
            while ( comboAttr.count()>0) {
                comboAttr.removeItem(0);
            }
            for (LimsAttributeReference a: attrList) { 
                if (a==null) {
                    comboAttr.addItem("");                    
                } else {
                    comboAttr.addItem(a.getAttribute().getShortName());
                }
            }
            // A null currentAttrRef matches the leading null, so the combo goes back to the blank
            // entry at 0. An attribute that is no longer offered gives -1 and is cleared.
            int i = attrList.indexOf(currentAttrRef);
            if (i!=-1) {
                comboAttr.setCurrentIndex(i);
            } else {
                currentAttrRef=null;
            }
            updateValue();
            updatingList=false;
        }

        public void updateValue() {
            final LimsAttributeDeclaration currentAttrDecl=getAttrDecl();
            // The widget is recreated when none exists, when no attribute is chosen, or when the
            // declared type differs; with the same type, the widget and val are kept.
            if ((wValue==null ||currentAttrDecl==null||wValue.getType()!=currentAttrDecl.type)) {
                if (wValue != null) {
                    wValue.setVisible(false);
                    layout.removeWidget(wValue);
                    wValue = null;
                }
                LimsAttributeDeclaration decl=null;
                if (currentAttrDecl!=null) {
                    // A type change discards the old value and starts from a fresh value of the
                    // new type; with no attribute, decl stays null and the old val is reused.
                    decl=mapColumns.get(currentAttrRef);
                    val=decl.type.createValue();
                }
                wValue = new LimsValueWidget(limsManager,
                        val,
                        decl,
                        false,
                        new LimsAttributeID(""),
                        null) {
                    public void setValue(LimsAttributeValue v) {
                        // Stores each edit so that getRule sees it.
                        RowField.this.val=v;
                    }
                    public void editEvent() {};
                    public void enterEvent() {
                        //Enter fires up the search
                        WidgetDatabaseSearchRegular.this.actionSearch();
                    }
                };
                // Refilling the relations fires index changes, which the flag suppresses.
                updatingList=true;
                while ( comboRelation.count()>0) {
                    comboRelation.removeItem(0);
                }
                // Relation combo index i equals position i in opList, and getRule passes that
                // index on.
                for (int id : LimsSingleQueryRule.opList) {
                    comboRelation.addItem(LimsSingleQueryRule.mapOpName.get(id));
                }
                updateRowLayout();
                updatingList=false;
            }

        }
        
        /**
         * Both combos call this method, so a change of relation re-runs setCurrentColumn with the
         * same attribute. Because the type is unchanged, the value widget stays. Index -1 occurs
         * when the combo is empty.
         */
        public void actionComboAttr() {
            if (updatingList) return;
            int index=comboAttr.currentIndex();
            if (index==-1) {
                setCurrentColumn(null);
            } else {
                    setCurrentColumn(attrList.get(index));
            }
        }
        
        /**
         * A non-null ref that is not in attrList leaves the selection unchanged, but updateValue
         * still runs.
         */
        public void setCurrentColumn(LimsAttributeReference ref) {
            if (ref!=null) {
                int i = attrList.indexOf(ref);
                if (i!=-1) {
                    comboAttr.setCurrentIndex(i);
                    currentAttrRef=ref;
                }
            } else {
                currentAttrRef=null;
            }
            updateValue();
        }

        /**
         * Searches again right away so that the results drop the removed row's rule.
         */
        public void actionRemove() {
            layoutRows.removeWidget(this);
            rowFields.remove(this);
            this.setVisible(false);
            actionSearch();
        }

        
        public LimsSingleQueryRule getRule() {
            // The relation is passed as its combo index, that is, its position in opList.
            return new LimsSingleQueryRule(currentAttrRef, val, comboRelation.currentIndex());
        }
        
    }

    /**
     * Each row rebuilds its attribute list from the new map and keeps its choice only if that
     * attribute is still a key.
     */
    public void updateAvailableColumns(TreeMap<LimsAttributeReference, LimsAttributeDeclaration> map) {
        mapColumns=map;
        for (RowField r: rowFields) {
            r.updateAvailableColumns();
        }
    }
}
