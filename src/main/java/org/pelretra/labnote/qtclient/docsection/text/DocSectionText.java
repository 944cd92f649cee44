/*
 * Shows and edits one rich-text section of a lab document in a QTextEdit that grows to fit its
 * content and scrolls the enclosing scroll area instead of itself. Field codes (links, times,
 * durations, map coordinates, citations) are stored as anchors whose href encodes the element. Key
 * handling removes such an anchor as a whole and blocks typing inside it. Text moves between the
 * editor and the DocumentObjectText only through QTextElementHtmlConverter: setObject renders the
 * elements as HTML, and saveToObject parses the editor HTML back into elements. init must run
 * before any other method, because it creates the editor and stores the window that shows the
 * toolbar.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QFocusEvent;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextBlock_iterator;
import com.trolltech.qt.gui.QTextCharFormat;
import com.trolltech.qt.gui.QTextCursor;
import com.trolltech.qt.gui.QTextDocument;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QTextListFormat;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementDuration;
import org.pelretra.labnote.client.docobject.text.TextElementLink;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.docobject.text.TextElementTime;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentOverviewPane;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.smallutil.QBarcodeReader;
import org.pelretra.labnote.qtclient.smallutil.QDateTimeDialog;
import org.pelretra.labnote.qtclient.smallutil.QDurationDialog;
import org.pelretra.labnote.qtclient.smallutil.QMapCoordinateDialog;

/** A Document section with formatted text.
 */
public class DocSectionText extends DocSection {
    /**
     * Package-private editor created in init, so it is null until init has run.
     */
    QTextEdit textedit;
    private DocumentWindow w;
    /**
     * Backing model. setObject replaces it and saveToObject overwrites its text.
     */
    private DocumentObjectText o = new DocumentObjectText();
    /**
     * Maps style indices to point sizes and back. The same instance is used for rendering, parsing
     * and the toolbar, so sizes convert in both directions.
     */
    private TextDocumentPointSize pointsize = TextDocumentPointSize.getScreenInstance();
    /**
     * Created eagerly and handed to the window each time the editor gains focus.
     */
    private DocSectionTextToolbar toolbar=new DocSectionTextToolbar(this);

    public DocSectionText() {
        setSectionTitle(tr("Text"));
    }

    private void showToolbar() {
        w.setToolbarWidget(this, toolbar);
    }

    /**
     * Slot connected by name to textChanged in init, so it must stay public with this signature.
     */
    public void setTextChanged() {
        isModified = true;
    }

    /**
     * An anchor href on the caret's current char format marks a field code, because insertElement
     * writes every non-string element as an anchor.
     */
    public boolean cursorInFieldcode() {
        QTextCharFormat fmt=textedit.currentCharFormat();
        return !fmt.anchorHref().equals("");
    }

    /** Goes back to the start of the field code at the cursor, selects the
     * entire field code and deletes it. */
    private void deleteFieldCode(QTextCursor cursor) {
        // Works on a copy of the cursor, so the caller's cursor does not move. A cursor's char
        // format is that of the character before its position, so the loops compare the character
        // just passed. Example: in "ab[link]cd" with the link at positions 2..6 and the cursor at
        // 4, the back loop stops at 2, the forward loop overshoots to 7, and one step back leaves
        // 2..6 selected.
        QTextCharFormat origformat;
        origformat=cursor.charFormat();
        if(!origformat.anchorHref().equals("")) {
            boolean movedOk;

            //skipping back to beginning of field code
            QTextCursor selectCursor=new QTextCursor(cursor);
            // Steps back until the character before the cursor no longer carries the same href, or
            // the document start is reached.
            while(true&&
                  selectCursor.charFormat().anchorHref().equals(origformat.anchorHref())
                    ) {
                movedOk=selectCursor.movePosition(QTextCursor.MoveOperation.PreviousCharacter);
                if(!movedOk) {
                    break;
                }
            }

            // Extends the selection forward while the character just passed still has the same
            // href.
            do {
                movedOk=selectCursor.movePosition(QTextCursor.MoveOperation.NextCharacter, QTextCursor.MoveMode.KeepAnchor);
            } while(movedOk&&
                    selectCursor.charFormat().anchorHref().equals(origformat.anchorHref())
                );
            // The last successful step passed a character outside the field, so step back once. If
            // the move failed at the document end, every passed character belonged to the field.
            if(movedOk) {
                selectCursor.movePosition(QTextCursor.MoveOperation.PreviousCharacter, QTextCursor.MoveMode.KeepAnchor);
            }

            selectCursor.removeSelectedText();
        }
        else {
            System.err.println("Warning: no field code at the given position");
            return;
        }
    }


    @Override
    public void init(DocumentWindow w) {
        this.w = w;
        // The anonymous subclass keeps its event overrides and the textEditChanged slot with the
        // editor. The slot is called by its string name in the connections below.
        textedit = new QTextEdit(w){
            @Override @QtBlockedSlot
            protected void keyPressEvent(QKeyEvent e) {
                if (e.key() == Qt.Key.Key_Delete.value()||
                    e.key() == Qt.Key.Key_Backspace.value()) {
                        // For Delete, the cursor steps one character forward so that charFormat
                        // reports the character after the caret. For Backspace it reports the
                        // character before. At the document end Delete cannot move, so canCheck is
                        // false and the default handling runs.
                        QTextCursor at=textCursor();
                        boolean canCheck=e.key() != Qt.Key.Key_Delete.value()||
                            at.movePosition(QTextCursor.MoveOperation.NextCharacter);
                        if(canCheck&& !at.charFormat().anchorHref().equals("")) {
                            deleteFieldCode(at);
                        }
                        else {
                            super.keyPressEvent(e);
                        }
                }
                else if(cursorInFieldcode()&& !e.text().equals(""))
                {
                    // typed text is not inserted inside a field code
                }
                else {
                    // A nonzero point size that matches no known style is reset to style 0's size
                    // before the key is handled, so new text always gets a size the toolbar can
                    // show. A size of 0 is left alone.
                    double curPointSize=textedit.fontPointSize();
                    Integer curstyle = pointsize.getStyleForPointsize(curPointSize);
                    if(curstyle == null&& curPointSize != 0) {
                        System.err.println("Overriding current point size: "+curPointSize);
                        textedit.setFontPointSize(pointsize.getPointsizeForStyle(0));
                    }

                    super.keyPressEvent(e);
                }
            }
            @Override
            protected void keyReleaseEvent(QKeyEvent e) {
                super.keyReleaseEvent(e);
                // Calls the superclass first so the new paragraph already exists. Then the new
                // paragraph is reset to the plain style, so a heading size does not carry over.
                if (e.key() == Qt.Key.Key_Enter.value()||
                    e.key() == Qt.Key.Key_Return.value()) {
                    setCurrentTextSize(0);
                }
            }

            @Override
            @QtBlockedSlot
            protected void focusInEvent(QFocusEvent e) {
                showToolbar();
                super.focusInEvent(e);
            }
            @Override @QtBlockedSlot
            protected void mouseDoubleClickEvent(QMouseEvent e) {
                super.mouseDoubleClickEvent(e);
                QTextCharFormat fmt = textedit.currentCharFormat();
                if(!fmt.anchorHref().equals("")) {
                    openLink(new QUrl(fmt.anchorHref()), e);
                }
            }
            // RIS data on the clipboard is only echoed to standard output here. Pasted HTML is
            // normalised by loading it into a temporary QTextDocument and exporting it again.
            // Characters XML cannot hold are stripped, and the result is passed through the
            // element converter in both directions. Only formatting that the converter can
            // represent reaches the editor.
            @QtBlockedSlot
            protected void insertFromMimeData(QMimeData source) {
                System.out.println("formats: "+source.formats());
                if(source.formats().contains("application/x-research-info-systems")) {
                    QByteArray arr=source.data("application/x-research-info-systems");
                    for(int i=0;i<arr.size();i++) {
                        System.out.print((char)arr.at(i));
                    }
                    System.out.println();
                }
                
                if(source.hasHtml()) {
                    QTextDocument newdoc=new QTextDocument();
                    newdoc.setHtml(source.html());
                    String s=newdoc.toHtml();
                    s=stripNonValidXMLCharacters(s);
                    String newhtml=QTextElementHtmlConverter.htmlFromObject(QTextElementHtmlConverter.htmlToElements(s, pointsize), pointsize);
                    textedit.insertHtml(newhtml);
                }
                else {
                    textedit.insertPlainText(source.text());
                }
            }
            @Override
            public QSize minimumSizeHint() {
                QTextDocument doc = this.document();
                QSize s=doc.size().toSize();
                QRect fr = frameRect();
                QRect cr = contentsRect();
                // Height is the document height plus the frame thickness, with 70 as the minimum;
                // the width comes from the superclass. Example: a document 200 high with a frame
                // rect 104 high and a contents rect 100 high gives 204. Because the vertical
                // scroll bar is off, this hint is what makes the section grow with its text.
                return new QSize(super.minimumSizeHint().width(), Math.max(70, s.height()+(fr.height() - cr.height())));
            }
            public void textEditChanged() {
                // Makes the layout ask for the new minimumSizeHint after each edit.
                updateGeometry();

                QRect cursor=cursorRect();

                // Scroll the enclosing scroll area so that the cursor stays visible
                QPoint pos=pos();
                // Walks up the parents and maps pos into each one's coordinates. It stops at the
                // first widget whose grandparent is a QScrollArea, because that widget is the
                // scrolled content inside the area's viewport. pos is then in the content
                // coordinates that ensureVisible expects.
                QWidget pw=parentWidget();
                for(;pw != null; pw=pw.parentWidget()) {
                    if(pw.parentWidget() != null) {
                        QWidget n1=pw.parentWidget().parentWidget();
                        if(n1 instanceof QScrollArea) {
                            QScrollArea area=(QScrollArea)n1;
                            QPoint p2=pos.add(cursor.center());
                            // Margins of the cursor width plus 10 and twice its height keep some
                            // context around the caret in view.
                            area.ensureVisible(p2.x(), p2.y(), cursor.width()+10, cursor.height()*2);
                            break;
                        }
                    }
                    pos=pw.mapToParent(pos);
                }
            }
        };

        // Both text and caret changes run the resize and scroll logic. The slot is found by its
        // name string, so renaming textEditChanged breaks these connections without a compile
        // error.
        textedit.textChanged.connect(textedit, "textEditChanged()");
        textedit.cursorPositionChanged.connect(textedit, "textEditChanged()");

        setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);

        textedit.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);

        textedit.textChanged.connect(this, "setTextChanged()");
        // The initial size is style 0's, so an empty section starts in the plain style.
        textedit.setReadOnly(false);
        textedit.setFontPointSize(pointsize.getPointsizeForStyle(0));
        textedit.cursorPositionChanged.connect(this, "actionCursorMoved()");

        QVBoxLayout layout = new QVBoxLayout();
        layout.addWidget(textedit);
        layout.setSpacing(1);
        layout.setContentsMargins(1,1,1,1);
        setLayoutSection(layout);
    }
    
    /** Resets the text style to the plain style and applies it. */
    protected void setCurrentTextSize(int stylePlain) {
        // The argument is not read, and the toolbar is always set to style 0. actionComboStyle
        // then applies that style's size to the current block.
        toolbar.setCurrentTextSize(0);
        actionComboStyle();
    }


    public void openLink(QUrl url, QMouseEvent e) {
        System.out.println("openlink: "+url);
        // The URL is parsed into an element before the scheme is checked. It is only used for the
        // non-labstory branches.
        TextElement elem = TextAttrEncoder.parseURL(url.toString());
        if(url.scheme().equals("labstory")) {
            // In a labstory URL the authority part is the document ID that gets opened.
            DocumentID id=new DocumentID(url.authority());
            Client client=w.getClient();
            DocumentOverviewPane.displayDocument(this, client, id);
        }
        else if(elem instanceof TextElementValue) {
            TextElementValue v=(TextElementValue)elem;
            // Each value type opens its own dialog pre-filled with the stored value. The dialogs'
            // results are not written back into the text.
            if(v.value instanceof LimsAttributeValueTime) {
                LimsAttributeValueTime t=(LimsAttributeValueTime)v.value;
                Calendar cal=Calendar.getInstance();
                cal.setTimeInMillis(t.getValue());
                QDateTimeDialog.runCalendar(cal);
            }
            else if(v.value instanceof LimsAttributeValueDuration) {
                LimsAttributeValueDuration t=(LimsAttributeValueDuration)v.value;
                long dur=t.getValue();
                QDurationDialog.runDialog(dur, false);
            }
            else if(v.value instanceof LimsAttributeValueMapcoord) {
                LimsAttributeValueMapcoord t=(LimsAttributeValueMapcoord)v.value;
                QMapCoordinateDialog.runDialog(t);
            }
            else if(v.value instanceof LimsAttributeValueCitation) {
                LimsAttributeValueCitation cit=(LimsAttributeValueCitation)v.value;
                final Map<String,URL> go=cit.getValue().getViewingURL();
                // The first menu entry is the formatted reference and has no action connected.
                // Each viewing URL adds one "Open:" action. The map and key are captured as finals
                // so the anonymous action's open slot can read them later.
                QMenu menu=new QMenu();
                menu.addAction(CitationResource.getStyle().formatBibl(cit.getValue()));
                for(final String s : go.keySet()) {
                    QAction ac = new QAction(tr("Open: ")+s, menu) {
                        public void open()
                        {
                            QDesktopServices.openUrl(new QUrl(go.get(s).toString()));
                        }
                    };
                    ac.triggered.connect(ac, "open()");
                    menu.addAction(ac);
                }
                menu.popup(e.globalPos());
            }
        }
        else {
            QDesktopServices.openUrl(url);
        }
    }

    @Override
    public DocumentObject getDocumentObject() {
        return o;
    }

    /**
     * Keeps tab, line feed and carriage return, and characters from 0x20 to 0xD7FF and from 0xE000
     * to 0xFFFD. Every other char is dropped. Null or empty input returns an empty string.
     */
    public static String stripNonValidXMLCharacters(String in) {
        StringBuffer out = new StringBuffer(); // Used to hold the output.
        char current; // Used to reference the current character.

        if(in == null||
           "".equals(in)) {
            return ""; // vacancy test.
        }
        for(int i = 0; i < in.length(); i++) {
            current = in.charAt(i);
            if((current == 0x9)||
               (current == 0xA)||
               (current == 0xD)||
               ((current >= 0x20)&&
                (current <= 0xD7FF))||
               ((current >= 0xE000)&&
                (current <= 0xFFFD))||
               ((current >= 0x10000)&&
                (current <= 0x10FFFF))) {
                out.append(current);
            }

        }
        return out.toString();
    }

    @Override
    public void setObject(DocumentObject dob) {
        DocumentObjectText dobf = (DocumentObjectText)dob;
        // The object is kept, not copied, so later saveToObject calls write into the caller's
        // instance.
        o = dobf;
        textedit.setHtml(QTextElementHtmlConverter.htmlFromObject(dobf.text, pointsize));
        // setHtml fires textChanged, which sets isModified through setTextChanged. The flag is
        // cleared afterwards so a freshly loaded section does not count as edited.
        isModified = false;
        textedit.updateGeometry();
    }

    @Override
    public void saveToObject() {
        // Reads the current editor HTML back into elements. canonicalizeElements normalises the
        // list before it replaces the object's text.
        o.text = DocumentObjectText.canonicalizeElements(QTextElementHtmlConverter.htmlToElements(textedit.toHtml(), pointsize));
    }

    /**
     * This action and the other formatting and insert actions do nothing while the caret is inside
     * a field code, so a field code cannot be partly cut or restyled.
     */
    public void actionCut() {
        if(!cursorInFieldcode()) {
            textedit.cut();
            textedit.setFocus();
        }
    };
    public void actionCopy() {
        if(!cursorInFieldcode()) {
            textedit.copy();
            textedit.setFocus();
        }
    };
    public void actionPaste() {
        if(!cursorInFieldcode()) {
            String s = QApplication.clipboard().text();
            boolean okDocURL=true;
            LinkedList<String> urls=new LinkedList<String>(); 
            if(s.startsWith("labstory://")) {
                StringTokenizer st = new StringTokenizer(s, ",");
                while (st.hasMoreTokens()) {
                    String oneurl=st.nextToken();
                    if(oneurl.startsWith("labstory://")) {
                        urls.add(oneurl.trim());
                    }
                    else {
                        okDocURL=false;
                    }
                }
                if(okDocURL) {
                    for(String url:urls) {
                        insertElement(new TextElementLink(url));
                    }
                }
            }
            else {
                okDocURL=false;
            }
            if(!okDocURL) {
                textedit.paste();
            }
            textedit.setFocus();
        }
    };
    public void actionFormatBold() {
        if(!cursorInFieldcode()) {
            // Toggles between bold and normal. Any other weight counts as not bold and becomes
            // bold.
            int cw=textedit.fontWeight();
            if(cw==QFont.Weight.Bold.value()) {
                cw=QFont.Weight.Normal.value();
            }
            else {
                cw=QFont.Weight.Bold.value();
            }
            textedit.setFontWeight(cw);
            textedit.setFocus();
        }
    };
    public void actionFormatItalic() {
        if(!cursorInFieldcode()) {
            textedit.setFontItalic(!textedit.fontItalic());
            textedit.setFocus();
        }
    };
    public void actionFormatSubscript() {
        if(!cursorInFieldcode()) {
            QTextCharFormat fmt=textedit.currentCharFormat();
            // Pressing again switches the subscript off by setting AlignMiddle. Only the current
            // char format changes, which affects the selection or the next typed text.
            if(fmt.verticalAlignment().equals(QTextCharFormat.VerticalAlignment.AlignSubScript)) {
                fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignMiddle);
            }
            else {
                fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSubScript);
            }
            textedit.setCurrentCharFormat(fmt);
            textedit.setFocus();
        }
    };
    public void actionFormatSuperscript() {
        if(!cursorInFieldcode()) {
            QTextCharFormat fmt=textedit.currentCharFormat();
            if(fmt.verticalAlignment().equals(QTextCharFormat.VerticalAlignment.AlignSuperScript)) {
                fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignMiddle);
            }
            else {
                fmt.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSuperScript);
            }
            textedit.setCurrentCharFormat(fmt);
            textedit.setFocus();
        }
    };

    public void actionInsertTime() {
        if(!cursorInFieldcode()) {
            QDateTimeDialog w = QDateTimeDialog.runCalendar();
            if(w != null) {
                // A null dialog result means the user cancelled, and nothing is inserted.
                long time = w.getTimestamp();
                insertElement(new TextElementTime(time));
                textedit.setFocus();
            }
        }
    };

    public void actionInsertDuration() {
        if(!cursorInFieldcode()) {
            Long time = QDurationDialog.runDialog();
            if(time != null) {
                insertElement(new TextElementDuration(time));
                textedit.setFocus();
            }
        }
    };
    public void actionInsertBarcode() {
        if(!cursorInFieldcode()) {
            String val=QBarcodeReader.runDialog();
            if(val!=null) {
                textedit.insertPlainText(val);
                textedit.setFocus();
            }
        }
    }

    void insertElement(TextElement e) {
        if(e instanceof TextElementString) {
            // Plain strings become ordinary text. Every other element becomes an anchor followed
            // by a space outside it, so the caret ends after a character with no href and typing
            // is not blocked by keyPressEvent.
            textedit.insertPlainText(((TextElementString) e).str);
        }
        else {
            TextHref ref = TextHref.elementToHref(e);
            String newhtml = "<a href=\""+ref.url+"\">"+ref.text+"</a> ";
            System.err.println("html");
            textedit.insertHtml(newhtml);
        }
    }

    public void actionInsertMapcoord() {
        if(!cursorInFieldcode()) {
            LimsAttributeValueMapcoord e = QMapCoordinateDialog.runDialog(null);
            if(e != null) {
                insertElement(new TextElementValue(e));
                textedit.setFocus();
            }
        }
    };
    
    public void actionCursorMoved() {
        QTextEdit e=textedit;
        // A size that matches no style leaves the toolbar unchanged.
        double ps=e.fontPointSize();
        Integer thestyle = pointsize.getStyleForPointsize(ps);
        if(thestyle!=null) {
            toolbar.setCurrentTextSize(thestyle);
        }
    }

    /** Slot called from the combo style. */
    public void actionComboStyle() {
        // With a selection only the selected text changes. Without one, every fragment of the
        // caret's block gets the new size while keeping its other formatting. The fragments are
        // reached through temporary cursor copies, so the user's caret stays where it is. An empty
        // block has no fragments and stays unchanged.
        double ps=pointsize.getPointsizeForStyle(toolbar.getCurrentTextSize());
        if(textedit.textCursor().hasSelection()) {
            textedit.setFontPointSize(ps);
        }
        else {
            // Without a selection, apply the size to every fragment of the current block
            QTextCursor cursor=textedit.textCursor();
            QTextBlock_iterator it = cursor.block().begin();
            while(!it.atEnd()) {
                QTextCharFormat format=it.fragment().charFormat();
                format.setFontPointSize(ps);
                QTextCursor tempCursor = new QTextCursor(cursor);
                tempCursor.setPosition(it.fragment().position());
                tempCursor.setPosition(it.fragment().position()+it.fragment().length(), QTextCursor.MoveMode.KeepAnchor);
                tempCursor.setCharFormat(format);
                
                it.next();
            }
        }
        textedit.setFocus();
    }
    public void actionFormatUL(){
        if(!cursorInFieldcode()) {
            QTextCursor cursor=textedit.textCursor();
            QTextListFormat.Style style = QTextListFormat.Style.ListDisc;
            QTextListFormat listFormat = new QTextListFormat();
            listFormat.setStyle(style);
            // Turns the caret's block into a new list with bullet markers. actionFormatOL does the
            // same with decimal numbering.
            cursor.createList(listFormat);
            textedit.setFocus();
        }
    }
    public void actionFormatOL(){
        if(!cursorInFieldcode()) {
            QTextCursor cursor=textedit.textCursor();
            QTextListFormat.Style style = QTextListFormat.Style.ListDecimal;
            QTextListFormat listFormat = new QTextListFormat();
            listFormat.setStyle(style);
            cursor.createList(listFormat);       
            textedit.setFocus();
        }
    }

    @Override
    public void setSignedInternal(boolean b) {
        // A signed section becomes read-only, and passing false makes it editable again.
        textedit.setReadOnly(b);
    }

    @Override
    public void ensureVisible() {
        // Only asks the layout to resize the editor. Scrolling to the caret is done in
        // textEditChanged.
        textedit.updateGeometry();
    }

    @Override
    public void openSectionHelp() {
        QtProgramInfo.openHelpURL("docsection-text");
    }


    public boolean isReadOnly() {
        return textedit.isReadOnly();
    }
}
