/*
 * Routes the desktop's About, Preferences, open-file and quit requests to the application's
 * commands. Constructing an instance registers it for all four with the Desktop, so these events
 * reach it only after one has been created. A file-open request either starts a further
 * application instance through the system open command, when multi-instance support is on and a
 * project is already open, or hands an OpenPathTask to the background runner. That task then calls
 * back into createOpenPrjSeqCommand to build the command that opens the path.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.QuitCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SystemPropertyCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.VersionInfoCommand;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopEventHandler implements AboutHandler,
        OpenFilesHandler,
        PreferencesHandler,
        QuitHandler {
    private static final Logger log = LoggerFactory.getLogger(DesktopEventHandler.class);

    public DesktopEventHandler() {
        Desktop desktop = Desktop.getDesktop();
        desktop.setAboutHandler(this);
        desktop.setPreferencesHandler(this);
        desktop.setOpenFileHandler(this);
        desktop.setQuitHandler(this);
    }

    @Override
    public void handleAbout(AboutEvent e) {
        VersionInfoCommand vCommand = new VersionInfoCommand();
        vCommand.execute();
    }

    @Override
    public void openFiles(OpenFilesEvent e) {
        List<File> fileList = e.getFiles();
        File file = null;
        // Only the first file of the event is used; a null or empty list means nothing is opened.
        if(fileList != null && !fileList.isEmpty()) {
            file = fileList.get(0);
        }
        if(file == null) {
            return;
        }

        String fileName = file.getAbsolutePath();

        boolean isMultiSupport = AppContext.preferences.getBoolean("jude.support_multi_jude");
        // A project counts as open whenever the project manager reports a current one.
        boolean isOpen = (AppContext.projectManager.getCurrentProject() != null)?true:false;
        if(isMultiSupport && isOpen){
            // multiple instance
            String command[] = {"open", "-n", fileName};
            // The -n flag of open asks for a new instance that gets the file. A launch failure
            // only shows an error and does not fall back to opening the file here.
            try{
                Runtime.getRuntime().exec(command);
            }catch(IOException exception){
                ErrorReporter.showError("app", "cannot_run_astah.message");
            }
        }else{
            openPathInBackground(fileName);
        }
    }

    private void openPathInBackground(String path){
        BackgroundRunner.invokeLater(new OpenPathTask(this,path));
    }

    final OpenPrjSeqCommand createOpenPrjSeqCommand() {
        try {
            // The command class is named by the jude.open_prj_seq property and is built through
            // its no-argument constructor. Any failure falls back to a plain OpenPrjSeqCommand,
            // including a missing property, an unknown class or a class of the wrong type.
            String className = SystemSettings.getJudeProperties().getProperty("jude.open_prj_seq");

            Class<?> cls = Class.forName(className);
            Constructor<?> cons = cls.getDeclaredConstructor();
            return (OpenPrjSeqCommand)cons.newInstance();
        } catch (Exception e) {
            return new OpenPrjSeqCommand();
        }
    }

    @Override
    public void handlePreferences(PreferencesEvent e) {
        SystemPropertyCommand cmd = new SystemPropertyCommand();
        cmd.execute();
    }

    @Override
    public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
        QuitCommand cmd = new QuitCommand();
        cmd.execute();
    }
}
