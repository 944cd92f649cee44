/*
 * Starts the Qt desktop client. It parses the command line, and if another instance answers over
 * D-Bus it forwards the given gift files there and exits. Otherwise it logs to qt.log in the
 * config directory, starts its own D-Bus server, opens the database and builds the shared Client,
 * and installs a translator for the chosen language. It then shows the main window, one import
 * window per gift file, and the first-time wizard when needed, and runs the Qt event loop until
 * the user quits, after which the client is shut down. The static helpers load classpath resources
 * into pixmaps for the rest of the UI.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QTranslator;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.qtclient.dbus.LabstoryDBUS;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.wizard.FirstTimeWizard;
import org.pelretra.labnote.util.SystemOutFileLogger;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

public class ClientMain {

    public static void main(String[] args) {
        QApplication.initialize(QtProgramInfo.programName, args);
        QCoreApplication.setApplicationName(QtProgramInfo.programName);


        // Defaults for absent options. An empty locale means the stored "locale" setting is
        // consulted after the database is open.
        boolean         enableREST      = false;
        String         locale          = "";
        LinkedList<String>  openFiles       = new LinkedList<String>();
        boolean         emulateSlowNetwork = false;

        // parse command line options
        for (int i = 0; i < args.length; i++) {
            // Options with a value read the next argument and advance i past it. For example
            // "-lang sv" sets locale to "sv", and the loop resumes after "sv".
            if (args[i].equals("-lang")) {
                locale = args[i + 1];
                i++;
            } else if (args[i].equals("-slownetwork")) {
                emulateSlowNetwork = true;
            } else if (args[i].equals("-datadir")) {
                // Applied at once, so it is in force before LocalConfigDir.getConfigDir() is read
                // for the log file below.
                LocalConfigDir.setGlobalConfigDir(new File(args[i + 1]));
                i++;
            } else if (args[i].equals("-rest")) {
                enableREST = true;
                i++;
            } else if (args[i].equals("-help")){
                System.out.println(QtProgramInfo.programName+" QT client, version "+QtProgramInfo.getVersionString());
                System.out.println("Copyright (C) Examplesoft AB. www.examplesoft.example");
                System.out.println("See the users manual for the license of this software");
                System.out.println("-------------------------------------------------------------------------------------------");
                System.out.println();
                System.out.println("  -datadir DIR   Set a different directory for the configuration and data");
                System.out.println("  -lang LANG     Set the language of the client");
                System.out.println("  xxx.giftfile   Open the given file for import");        
                System.out.println();
                System.exit(-1);
            } else if (args[i].endsWith(".labgift")){
                openFiles.add(args[i]);
            } else {
                System.out.println("Could not recognize "+args[i]+" - See -help for information");
            }
        }

        // When an existing instance answers, this process opens no database or window of its own:
        // it hands over the collected files and exits with status 0.
        if (LabstoryDBUS.connect()){
            System.out.println("Connecting to already a running instance");
            if (args.length != 0){
                LabstoryDBUS.openFile(openFiles);
            }
            System.exit(0);
        } else {
            System.out.println("No previous session found through DBUS");
        }
        // Output is redirected to qt.log in the config directory. A failure is printed and startup
        // continues with the normal output.
        try {
            qtlog=new File(LocalConfigDir.getConfigDir(),"qt.log");
            SystemOutFileLogger.logToFile(qtlog);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Started only after the check above found no running instance, so this process is the one
        // that later launches connect to.
        LabstoryDBUS.startServer();

        try {
            // Open database
            LabstorySqlConnection db=new LabstorySqlHsql().connect();
            Client client=new Client(db);
            PostloaderQT.run(client);
            client.emulateSlowConnection = emulateSlowNetwork;
            client.clientName = "Qt client "+QtProgramInfo.getVersionString();
            // A -lang option wins. Otherwise the stored "locale" setting is used, and a missing
            // setting becomes "". Example: no option and a stored "sv" selects sv.
            if (locale.equals("")){
                locale=client.getSetting("locale");
                if (locale==null){
                    locale="";
                }
            }
            // Localization info
            System.out.println("Locale: "+QLocale.system().name()+", chosen lang: "+locale);
            // Installed before any window is built, because tr() text is looked up when widgets
            // are constructed. The file "qt_"+locale is searched in ./translations under the
            // working directory, e.g. qt_sv. A failed load only prints a message.
            QTranslator translator = new QTranslator();
            File transdir=new File(new File("."),"translations");
            if (!translator.load("qt_"+locale,transdir.getAbsolutePath())){
                System.out.println("Unable to load translation");
            }
            QApplication.installTranslator(translator);

            MainWindow      mainWindow = new MainWindow(client);
            mainWindow.resize(640, 600);
            mainWindow.show();
            
            // Each gift path is read against the current user profile and shown in its own import
            // window. An IOException here goes to the catch below, so the event loop is never
            // entered.
            for (String fs:openFiles){
                GiftFile    gf=new GiftFile();
                gf.readFile(new File(fs),client.getCurrentUserProfile());
                new GiftFileWindow(client,gf).show();
            }

            
            // The wizard runs only when no author exists and no file was given for import.
            if (client.authorStorage.getAuthorIDs().isEmpty() && openFiles.isEmpty()){
                FirstTimeWizard.runWizard(client);
            }
            if (enableREST){
                System.out.println("TODO REST");
            }
            // Blocks in the Qt event loop until the application quits; the client is shut down
            // only after that returns.
            int ret=QTutil.execStaticQApplication();
            System.out.println(ret);
            client.shutdown();
        } catch (IOException e) {
            e.printStackTrace();
            QMessageBox.critical(null, QtProgramInfo.programName, "Error: "+e.getMessage());

        }
    }

    /**
     * Path of qt.log in the config directory. It is null until main reaches the logging step.
     */
    public static File     qtlog;

    /**
     * Loads a classpath resource, resolved relative to this class's package unless name starts
     * with "/", into a pixmap. Returns null when the resource is missing or unreadable, so callers
     * must handle null.
     */
    public static QPixmap getIcon(String name) {
        QPixmap     pixmap;
        try {
            pixmap = new QPixmap();
            pixmap.loadFromData(readStreamIntoArray(ClientMain.class.getResourceAsStream(name)));
        } catch (IOException e) {
            System.out.println("Unable to read "+name+" "+e.getMessage());
            pixmap=null;
        }
        return pixmap;
    }

    /**
     * Reads the stream to its end and then closes it. A null stream, as getResourceAsStream
     * returns for a missing resource, becomes an IOException.
     */
    public static byte[] readStreamIntoArray(InputStream is)
            throws IOException {
        if (is==null){
            throw new IOException("Inputstream is null");
        }
        byte[] arr = LabnoteUtil.readStreamToArray(is);
        is.close();
        return arr;
    }
}
