/*
 * Launches an external program configured in preferences under a tool key set through setArgument.
 * The program path comes from "<key>.program" and the arguments from "<key>.arguments", split on
 * spaces. In those arguments, ${current_project} and ${current_diagram} are replaced by the open
 * project's file path and the current diagram's id. On systems whose name starts with "Win", the
 * path and those replacements are wrapped in double quotes. The process is started through
 * ProcessLauncher and its output is logged, while an IOException is reported through
 * ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ExecuteExternalToolCommand extends BaseCommand {
	private static final Logger LOG = LoggerFactory.getLogger(ExecuteExternalToolCommand.class);
	/**
	 * Prefix of the preference keys; execute does nothing while it is null or while no program
	 * path is stored under it.
	 */
	private String toolKey;
	private ProcessLauncher processRunner = new ProcessLauncher(this);

	/**{@inheritDoc}*/
	public void execute() {
        if (this.toolKey == null) {
            return;
        }
        String item = this.toolKey + ".program";
        String exePath = AppContext.preferences.getString(item);
        if (exePath == null) {
            return;
        }
        try {
            //OS をチェック
			String os = System.getProperty("os.name");
			if (os.substring(0, 3).equals("Win")) {
			    //ダブルクォートで囲む
			    exePath = "\"" + exePath.trim() + "\"";
			} else {
	            exePath = exePath.trim();
			}
			startProcess(exePath);
        } catch (IOException ex) {
            ErrorReporter.showError("app", "cannot_run_external_tool.message");
        }
    }

    /**
     * Arguments stay unset when the list is empty; otherwise buildArguments runs a second time,
     * reading the preferences and the current project and diagram again.
     */
    private ProcessSpec buildCommand(String exePath) {
        List arguments = buildArguments();
        ProcessSpec spec = new ProcessSpec(this);
        spec.program = exePath;
        if (arguments.isEmpty()) {
            return spec;
        }
        spec.arguments = buildArguments();
        return spec;
    }

    /**
     * Splitting happens before substitution, so a replaced value containing spaces stays one
     * argument, while runs of spaces give empty arguments. A placeholder is left as literal text
     * when no project or diagram is open. For example, "-f ${current_project}" with the project at
     * /w/p.dat on Linux gives [-f, /w/p.dat].
     */
    private List buildArguments() {
        String item = this.toolKey + ".arguments";
        String argStr = AppContext.preferences.getString(item);
        if (argStr == null) {
            return new ArrayList();
        }
        boolean existsCurrentProject = false;
        Project project = AppContext.projectManager.getCurrentProject();
        if (project != null) {
            existsCurrentProject = true;
        }
        //OS をチェック
        String os = System.getProperty("os.name");
        String projURL = "";
        if (project != null) {
            if (os.substring(0, 3).equals("Win")) {
                //ダブルクォートで囲む
                projURL = "\"" + project.doc.getFilePath() + "\"";
            } else {
                projURL = project.doc.getFilePath();
            }
        }
        boolean existsCurrentDiagram = false;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        String diagID = "";
        if (view != null && view.getDiagram() != null) {
            existsCurrentDiagram = true;
            if (os.substring(0, 3).equals("Win")) {
                //ダブルクォートで囲む
                diagID = "\"" + view.getDiagram().getId() + "\"";
            } else {
                diagID = view.getDiagram().getId();
            }
        }
        String[] args = argStr.split(" ");
        List result = new ArrayList();
        for (String arg : args) {
            String str = arg.trim();
            if (existsCurrentProject) {
                str = replaceVariable(str, "${current_project}", projURL);
            }
            if (existsCurrentDiagram) {
                str = replaceVariable(str, "${current_diagram}", diagID);
            }
            result.add(str);
        }
        return result;
    }

    /**
     * Replaces every occurrence, rescanning from the start after each one: "a${current_diagram}b"
     * with the value d1 becomes "ad1b".
     */
    private String replaceVariable(String orgLineString, String orgKey,
        String value) {
        String lineString = orgLineString;
        String target = orgKey;
        while (true) {
            int nextIndex = lineString.indexOf(target);
            if (nextIndex == -1) {
                return lineString;
            }
            // orgLineString is set equal to lineString at the end of each pass, so the index found
            // in one applies to the other.
            String str1 = orgLineString.substring(0, nextIndex);
            String str2 = orgLineString.substring(nextIndex + target.length());
            lineString = str1 + value + str2;
            orgLineString = lineString;
        }
    }

    /**
     * 外部ツールのキーを設定します。
     *
     * @param key 外部ツールのキー
     */
    public void setArgument(String key) {
        this.toolKey = key;
    }

    /**
     * Standard error is read on its own thread while standard output is read to its end on the
     * calling thread, so a full error pipe cannot stop the process. The method returns only after
     * the process closes its standard output.
     */
    protected void startProcess(String exePath) throws IOException {
        // The launcher is given a freshly built command line before each start.
        processRunner.configureCommand(buildCommand(exePath).toCommandLine());
        Process process = processRunner.start();
        new Thread(() -> logStream(process.getErrorStream(), OutputChannel.ERR)).start();
        logStream(process.getInputStream(), OutputChannel.OUT);
    }

    /**
     * Logs each line as it arrives, at info for OUT and at error for ERR, until the end of the
     * stream; the reader, and with it the stream, is closed in finally even after a read error.
     */
    protected void logStream(InputStream is, OutputChannel channnel) {
        BufferedReader bf = new BufferedReader(new InputStreamReader(is));
        try {
            String str;
            while ((str = bf.readLine()) != null) {
                switch (channnel) {
                case OUT: LOG.info("PROCESS : {}", str);
                    break;
                case ERR: LOG.error("PROCESS : {}", str);
                    break;
                default:
                    break;
                }
            }
        } catch (IOException ex) {
            LOG.error(ex.getMessage(), ex);
        } finally {
            try {
                bf.close();
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }
}
