/*
 * Builds a boolean query from text the user types into a line edit, helped by buttons and a type
 * combo box that insert query fragments at the cursor. Search parses the text with
 * DocumentQueryParser, keeps the result as lastQuery and passes it to the listener; a parse
 * failure shows an error box. Get current query loads the listener's active query back into the
 * line edit as pretty-printed text.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryParseException;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetTabAdvancedSearch extends QFrame {
  private QLineEdit text;

  private QPushButton bSearch = new QPushButton(new QIcon(
      QtLabstoryResource.search), tr("Search"));
  private QPushButton bClear = new QPushButton(tr("Clear"));
  private QPushButton bCurrent = new QPushButton(tr("Get current query"));

  private final SearchParametersListener listener;
  /**
   * Changes only after a successful parse in actionSearch, so getQuery returns null before the
   * first search and ignores edits that have not been searched yet.
   */
  private DocumentQuery lastQuery = null;

  private QComboBox cbHas = new QComboBox();

  /**
   * Field initialisers run before the constructor, so these buttons exist when the layouts below
   * add them; their clicks read text only later, after the constructor has set it.
   */
  private InsertText bAnd = new InsertText(tr("And"), " AND ");
  private InsertText bOr = new InsertText(tr("Or"), " OR ");
  private InsertText bNot = new InsertText(tr("Not"), " NOT ");
  private InsertText bAuthor = new InsertText(tr("Author"), "Author:");
  private InsertText bTitle = new InsertText(tr("Title"), "Title:");
  private InsertText bTag = new InsertText(tr("Tag"), "Tag:");
  private InsertText bGroup = new InsertText(tr("Group"), "Group:");
  private InsertText bProject = new InsertText(tr("Project"), "Project:");
  private InsertText bText = new InsertText(tr("Text content"), "Content:");
  private InsertText bIsTemplate = new InsertText(tr("Is template"),
      "istemplate");

  /**
   * Button that, when clicked, inserts getText() at the line edit's cursor, replacing any
   * selection, and gives focus back so typing can continue.
   */
  private abstract class InsertTextBase extends QPushButton {
    public InsertTextBase(String title) {
      super(title);
      this.clicked.connect(this, "event()");
      setObjectName("boolbutton");
    }

    @SuppressWarnings("unused")
    public void event() {
      text.insert(getText());
      text.setFocus();
    }

    abstract public String getText();
  }

  private class InsertText extends InsertTextBase {
    private String txt;

    public InsertText(String title, String txt) {
      super(title);
      this.txt = txt;
    }

    @Override
    public String getText() {
      return txt;
    }
  }

  /**
   * Computes its fragment at click time, so both ends of the range are the current day, written as
   * two-digit month/day/year.
   */
  private InsertTextBase bDate = new InsertTextBase(tr("Date")) {
    @Override
    public String getText() {
      SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
      String today = df.format(new Date());
      return "Date:[" + today + " TO " + today + "]";
    }
  };

  public WidgetTabAdvancedSearch(Client client,
      SearchParametersListener listener) {
    this.listener = listener;

    text = new QLineEdit();
    text.setSizePolicy(QSizePolicy.Policy.Expanding,
        QSizePolicy.Policy.Minimum);
    text.setMinimumWidth(500);
    // The empty first entry is the neutral choice that actionHas resets to.
    cbHas.addItem("");
    for (String s : DocumentObject.getTypeNames()) {
      cbHas.addItem(s);
    }

    QHBoxLayout toplayout = new QHBoxLayout();
    toplayout.addWidget(bAnd);
    toplayout.addWidget(bOr);
    toplayout.addWidget(bNot);
    toplayout.addSpacing(30);
    toplayout.addWidget(new QLabel("Has:"));
    toplayout.addWidget(cbHas);
    toplayout.setMargin(0);
    toplayout.addStretch();

    QHBoxLayout toplayout2 = new QHBoxLayout();
    toplayout2.addWidget(bIsTemplate);
    toplayout2.addWidget(bAuthor);
    toplayout2.addWidget(bGroup);
    toplayout2.addWidget(bProject);
    toplayout2.addWidget(bTag);
    toplayout2.addWidget(bTitle);
    toplayout2.addWidget(bText);
    toplayout2.addWidget(bDate);
    toplayout2.addStretch();
    toplayout2.setMargin(0);

    QHBoxLayout blayout = new QHBoxLayout();
    blayout.addWidget(bCurrent);
    blayout.addStretch();
    blayout.addWidget(bClear);
    blayout.addWidget(bSearch);

    QVBoxLayout layout = new QVBoxLayout();
    layout.addStretch();
    layout.addLayout(toplayout);
    layout.addLayout(toplayout2);
    layout.addWidget(text);
    layout.addLayout(blayout);
    layout.setMargin(2);

    setLayout(layout);

    cbHas.currentIndexChanged.connect(this, "actionHas()");
    bCurrent.clicked.connect(this, "actionGetCurrent()");
    bSearch.clicked.connect(this, "actionSearch()");
    bClear.clicked.connect(this, "actionClear()");
  }

  public void actionHas() {
    String s = cbHas.currentText();
    // Resetting the index below fires currentIndexChanged again, which re-enters this method with
    // the empty entry; this check stops that second call from inserting anything. Picking a type,
    // for example, inserts "has:" plus the type name and a space, and the box then shows blank
    // again.
    if (!s.equals("")) {
      cbHas.setCurrentIndex(0);
      text.insert("has:" + s + " ");
      text.setFocus();

    }
  }

  public void actionGetCurrent() {
    DocumentQuery q = listener.getCurrentQuery();
    String s = "";
    // With no active query the line edit is cleared.
    if (q != null) {
      s = q.prettyPrint();
    }
    text.setText(s);
  }

  public DocumentQuery getQuery() {
    return lastQuery;
  }

  public void actionSearch() {
    try {
      // If parse throws, lastQuery keeps its previous value and the listener is not told.
      lastQuery = DocumentQueryParser.parse(text.text());
      listener.searchParametersChanged(lastQuery);
    } catch (DocumentQueryParseException e) {
      QMessageBox.critical(this, QtProgramInfo.programName, tr("Parse error in text: ")
          + e.getMessage());
    }
  }

  public void actionClear() {
    // Only empties the text; lastQuery and the listener's query stay unchanged.
    text.setText("");
  }

}
