/*
 * Window for editing the client's device name and interface language. The constructor loads both
 * from the Client. OK writes them back and persists the client config. The language list maps its
 * first entry, "<Default>", to a stored empty string and back. A changed language only matters on
 * the next start, because ClientMain reads it once at startup.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class ClientSettingsWindow extends QWidget{
    private final String    strOK       = tr("OK");
    private QPushButton     bOk         = new QPushButton(strOK);
    private QLineEdit      tfServerName= new QLineEdit();
    private QComboBox      comboLang   = new QComboBox();
    private LinkedList<String>   localeList  = new LinkedList<String>();
    private Client          client;

    public ClientSettingsWindow(Client newclient){
        client=newclient;
        bOk.clicked.connect(this, "actionOK()");
        bOk.setDefault(true);
        {
            // "<Default>" must stay at index 0. storeSettings maps index 0 to "", and the
            // constructor falls back to index 0.
            localeList.add("<Default>");
            localeList.add("sv");
            
            for (String s:localeList){
                comboLang.addItem(s);
            }
        }

        QHBoxLayout     bLayout=new QHBoxLayout();
        bLayout.addStretch();
        bLayout.addWidget(bOk);

        QVBoxLayout totalLayout=new QVBoxLayout();
        setLayout(totalLayout);
        totalLayout.addLayout(QTutil.withLabel(tr("Name of device")+": ",tfServerName));
        totalLayout.addLayout(QTutil.withLabel(tr("Language")+"*: ",comboLang));
        totalLayout.addWidget(new QLabel("* "+tr("requires restart")));
        totalLayout.addLayout(bLayout);

        tfServerName.setText(client.deviceName);

        // With no stored setting, the combo keeps its first added item, "<Default>". Example: a
        // stored "sv" selects index 1, and an unlisted value such as "de" also lands on index 0.
        String currentLocale=client.getSetting("locale");
        if (currentLocale!=null){
            // the default locale is stored as "", which is not in the list
            int index=localeList.indexOf(currentLocale);
            comboLang.setCurrentIndex(index<0 ? 0 : index);
        }

        setWindowTitle(QtProgramInfo.programName+" - "+tr("Client setup"));
        QtLabstoryResource.setWindowIcon(this);
    }

    /**
     * Copies both fields into the client, then writes the whole client config through
     * storeClientConfig.
     */
    public void storeSettings(){
        client.deviceName=tfServerName.text();
        String locale;
        // Index 0 is saved as "", which makes ClientMain fall back to the stored-setting path and
        // load "qt_" plus that value at the next start.
        if (comboLang.currentIndex()==0){
            locale="";
        }else{
            locale=comboLang.currentText();
        }
        client.setSetting("locale",locale);
        client.storeClientConfig();
    }

    /**
     * Saves and then closes.
     */
    public void actionOK(){
        storeSettings();
        close();
    }
}
