/*
 * Settings pane for the light server held in client.serverlight. It shows the detected host name
 * and IPv4 address, edits port, server name, access flags and two passwords, starts or stops the
 * server, and keeps a timestamped event log. Every edit is copied into the ServerLightSettings
 * object shared with the server and persisted at once through serverlight.storeSettings. An
 * anonymous logger registered with the server reports connect, disconnect and authentication
 * events. Those events are appended to the log view through the Qt event queue.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;
import org.pelretra.labnote.serverlight.ServerLightSettings;
import org.jdom2.Element;

public class LocalServerSettingsPane extends QWidget{

    private final String    strSetReadOnlyPassword  = tr("Set read-only password");
    private final String    strSetFullPassword  = tr("Set full-access password");
    private final String    strWriteAccess = tr("Allow write access");
    private final String    strKeyAccess = tr("Allow access to private keys");
    private QPushButton     bSetReadPassword  = new QPushButton(strSetReadOnlyPassword);
    private QPushButton     bSetFullPassword  = new QPushButton(strSetFullPassword);
    private QCheckBox       cbWriteAccess = new QCheckBox(strWriteAccess);
    private QCheckBox       cbKeyAccess = new QCheckBox(strKeyAccess);
    private QPushButton     bRefresh=new QPushButton(new QIcon(QtLabstoryResource.refresh),tr("Refresh address"));
    private QLineEdit       tfPort = new QLineEdit();
    private QLineEdit       tfServerName=new QLineEdit();
    private QLabel          labelHostname=new QLabel();
    private QLabel          labelIP=new QLabel();
    private QPushButton     bStartStopServer=new QPushButton();
    /**
     * Read-only event log. log() appends one timestamped line per event.
     */
    private QTextEdit       tfLog=new QTextEdit();



    private Client          client;
    /**
     * Same object as client.serverlight.settings, so edits here change what the server and its
     * storeSettings see.
     */
    private ServerLightSettings        settings;

    public LocalServerSettingsPane(Client client){
        this.client = client;
        settings=client.serverlight.settings;
        // Field initialisers run before this body, so logger already exists here even though it is
        // declared further down. Nothing in this class removes it again.
        client.serverlight.server.loggers.add(logger);

        bSetReadPassword.clicked.connect(this, "actionSetReadOnlyPassword()");
        bSetFullPassword.clicked.connect(this, "actionSetFullPassword()");

        QHBoxLayout bLayout=new QHBoxLayout();
        bLayout.addWidget(bSetReadPassword);
        bLayout.addWidget(bSetFullPassword);
        bLayout.addWidget(bRefresh);

        QLabel      toptext=new QLabel(tr("Here you can start up a local server which others can connect to. "+
                "This is primarily for those who do not have an organization-wide enterprise server solution. "+
                "Please see the documentation how to most efficiently share documents")+"\n\n");
        toptext.setWordWrap(true);

        QVBoxLayout totalLayout=new QVBoxLayout();
        setLayout(totalLayout);
        totalLayout.addWidget(toptext);
        totalLayout.addLayout(QTutil.withLabel(tr("Detected host:")+" ",labelHostname));
        totalLayout.addLayout(QTutil.withLabel(tr("Detected IP:")+" ",labelIP));
        totalLayout.addLayout(QTutil.withLabel(tr("Port:")+" ",tfPort));
        totalLayout.addLayout(QTutil.withLabel(tr("Server name:")+" ",tfServerName));
        totalLayout.addWidget(cbWriteAccess);
        totalLayout.addWidget(cbKeyAccess);
        totalLayout.addLayout(bLayout);
        totalLayout.addWidget(new QLabel("*"+tr("Host can be misdetected depending on your network setup")));
        totalLayout.addWidget(new QLabel(tr("For more options, enquire about the advanced server")));
        totalLayout.addWidget(bStartStopServer);
        totalLayout.addWidget(tfLog);
        tfLog.setReadOnly(true);

        // Fills the host and IP labels once when the pane opens; the refresh button repeats it.
        actionRefresh();

        // The fields are filled before their change signals are connected below, so loading them
        // does not trigger a store.
        tfPort.setText(""+settings.port);
        tfServerName.setText(settings.serverName);
        cbKeyAccess.setChecked(settings.allowKeyAccess);
        cbWriteAccess.setChecked(settings.allowWriteAccess);
        setWindowTitle(QtProgramInfo.programName+" - "+tr("Setup server light"));
        QtLabstoryResource.setWindowIcon(this);
        updateConnectButton();

        // Every edit is stored at once; a non-numeric port keeps the previously stored port.
        tfPort.textChanged.connect(this, "storeSettings()");
        tfServerName.textChanged.connect(this, "storeSettings()");
        cbKeyAccess.clicked.connect(this, "storeSettings()");
        cbWriteAccess.clicked.connect(this, "storeSettings()");
        bStartStopServer.clicked.connect(this,"actionRunServer()");
        bRefresh.clicked.connect(this, "actionRefresh()");
    }

    /**
     * Asks the server for its live state, so the label is right even if the server was already
     * running when the pane opened.
     */
    private void updateConnectButton() {
        updateConnectButton(client.serverlight.isRunning());
    }

    private void updateConnectButton(boolean isrunning) {
        if (isrunning){
            bStartStopServer.setText(tr("Shut down local server"));
        } else {
            bStartStopServer.setText(tr("Start local server"));
        }
    }

    /**
     * Of the server callbacks, only connect, disconnect and authentication produce a log line; all
     * others, including initLogger, do nothing.
     */
    LabnoteLogger   logger=new LabnoteLogger(){
        @Override
        public void initLogger(Server server, Element params) {
        }
        @Override
        public void clientConnected(ServerToClientConnection conn) {
            log(tr("Client connected"));
        }
        @Override
        public void clientDisconnected(ServerToClientConnection conn) {
            log(tr("Client disconnected"));
        }
        @Override
        public void clientHandshaked(ServerToClientConnection conn) {
            log("Client authenticated");
        }
        @Override
        public void clientQuery(ServerToClientConnection conn, DocumentQuery query) {}
        @Override
        public void clientUploadBlob(ServerToClientConnection conn, DocumentID doc, BlobID blobid) {}
        @Override
        public void clientDeleteDocument(ServerToClientConnection conn, DocumentID doc) {}
        @Override
        public void clientUploadProfile(ServerToClientConnection conn, MessageProfileUpdate msg) {}
        @Override
        public void clientSetRolePermission(ServerToClientConnection conn, MessageSetRolePermissions msg) {}
        @Override
        public void clientSetDocumentPermission(ServerToClientConnection conn, MessageSetDocumentPermissions msg) {}
        @Override
        public void clientDownloadBlob(ServerToClientConnection conn, DocumentID doc, BlobID blobid) {}
        @Override
        public void clientDownloadProfile(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {}
    };

    /**
     * Copies every field into the shared settings and persists them. The password fields in
     * settings are not touched here but are persisted along with the rest. While the port field is
     * empty, e.g. mid-edit, parsing fails, the old port stays, and name and flags are still
     * stored.
     */
    public void storeSettings(){
        try {
            settings.port=Integer.parseInt(tfPort.text());
        } catch (NumberFormatException e) {}
        settings.serverName=tfServerName.text();
        settings.allowKeyAccess=cbKeyAccess.isChecked();
        settings.allowWriteAccess=cbWriteAccess.isChecked();
        client.serverlight.storeSettings();
    }
    
    /**
     * Cancelled, empty or mismatched input leaves passFull as it was. A confirmed password is
     * persisted together with the current field values.
     */
    public void actionSetFullPassword(){
        String pass=askPassword();
        if (pass!=null){
            settings.passFull=pass;
            storeSettings();
        }
    }
    /**
     * Same flow as the full-access password, but for passReadOnly.
     */
    public void actionSetReadOnlyPassword(){
        String pass=askPassword();
        if (pass!=null){
            settings.passReadOnly=pass;
            storeSettings();
        }
    }

    /**
     * Asks twice and returns the text only when both entries match. It returns null if the first
     * entry is cancelled or empty, or the second is cancelled. A mismatch, e.g. "abc" then "abd",
     * shows an error box and also returns null.
     */
    private String askPassword() {
        String text = QInputDialog.getText(this, QtProgramInfo.programName,"Password");
        if (text != null && !text.equals("")) {
            String text1 = QInputDialog.getText(this, QtProgramInfo.programName,tr("Verify"));
            if (text1 != null){
                if (text1.equals(text)){
                    return text1;
                } else {
                    QMessageBox.critical(this,QtProgramInfo.programName,tr("Passwords do not match"));
                }
            }
        }
        return null;
    }
    
    /**
     * Walks interfaces and their addresses in enumeration order and returns the first canonical
     * host name without a ':'. That skips IPv6 results, since an unresolved address comes back as
     * its literal text. The first such match can be a loopback name or a bare IPv4 address,
     * depending on the order. It returns "?" when nothing qualifies or interface listing throws
     * SocketException. Each address may cost a reverse lookup.
     */
    public static String detectLocalHostname(){
        try {
            Enumeration<NetworkInterface>	ifaces=NetworkInterface.getNetworkInterfaces();
            while ( ifaces.hasMoreElements() ){
                NetworkInterface iface=ifaces.nextElement();
                String eth=iface.getDisplayName();
                System.out.println("Interface:"+eth);
                Enumeration<InetAddress> ips = iface.getInetAddresses();
                while ( ips.hasMoreElements() ){
                    InetAddress	ia = ips.nextElement();
                    String hostname = ia.getCanonicalHostName();
                    System.out.println(ia.getHostAddress());
                    if (hostname.indexOf(":")==-1){
                        return hostname;
                    }
                }
            }
        } catch (SocketException e) {}
        return "?";
    }
    public static String detectLocalIP(){
        try {
            Enumeration<NetworkInterface>	ifaces=NetworkInterface.getNetworkInterfaces();
            while ( ifaces.hasMoreElements() ){
                NetworkInterface iface=ifaces.nextElement();
                String eth=iface.getDisplayName();
                System.out.println("Interface:"+eth);
                Enumeration<InetAddress> ips = iface.getInetAddresses();
                while ( ips.hasMoreElements() ){
                    InetAddress	ia = ips.nextElement();
                    String hostname = ia.getHostAddress();
                    if (hostname.indexOf(":")==-1){
                        return hostname;
                    }
                }
            }
        } catch (SocketException e) {}
        return "?";
    }

    /**
     * Toggles the server according to its live state, so a repeated click stops a running server.
     */
    public void actionRunServer() {
        if (!client.serverlight.isRunning()){
            try {
                client.serverlight.start();
                updateConnectButton(true);
                log(tr("Server started"));
            } catch (IOException e) {
                // On a failed start, the error is shown and the button keeps offering to start.
                QTutil.printError(this,tr("Unable to start server"),e);
                updateConnectButton(false);
            }
        } else {
            client.serverlight.stop();
            updateConnectButton(false);
            log("Stopped server");
        }
    }
    /**
     * Posts the update to the Qt event queue instead of touching the widget directly, so it is
     * safe to call from whatever thread runs the server callbacks.
     */
    private void log(final String s){
        QApplication.invokeLater(new Runnable(){
            @Override
            public void run() {
                long t=System.currentTimeMillis();
                // Drops the milliseconds before formatting, e.g. 1234567 becomes 1234000.
                t=(t/1000L)*1000L;
                // Rewrites the whole text as old text, a newline and the stamped line, so the
                // first entry also starts on a new line.
                tfLog.setText(tfLog.toPlainText()+"\n["+QTutil.formatDateTime(t)+"] "+s);
            }
        });
    }

    /**
     * Re-runs both detections. The labels are made mouse-selectable so the address can be copied
     * and given to others.
     */
    public void actionRefresh() {
        labelHostname.setText(detectLocalHostname());
        labelHostname.setTextInteractionFlags(Qt.TextInteractionFlag.TextSelectableByMouse);
        labelIP.setText(detectLocalIP());
        labelIP.setTextInteractionFlags(Qt.TextInteractionFlag.TextSelectableByMouse);
    }
}
