/*
 * Runs the application as a command-line batch job. The first argument is a project path or
 * directory and the second names an operation. main checks the Java runtime, starts the open API
 * in batch mode, opens the project first only for the two reference-file operations, hands the
 * arguments to run, and then quits the API. run matches the operation name case-insensitively and
 * calls the matching export, reference-refresh, reference-clear or update operation inherited from
 * JudeRunner. For all operations but one, an edition other than "P" prints the usage text instead.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.Platform;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JudeProRunner extends JudeRunner {

    public static void main(String[] args) {
        JudeProRunner judeProRunner = new JudeProRunner();

        // An unsupported Java version stops the program, while an unsupported vendor below only
        // prints a warning and carries on.
        if (!judeProRunner.isValidJavaVersion()) {
            System.err.println("This Java version is not supported in Astah. Valid Java version is 25.0.3 or higher. Java version: " + Platform.getJavaVersion());
            return;
        }

        if (!judeProRunner.isValidJavaVmVendor()) {
            System.err.println("This Java vendor is not supported in Astah. Java Vendor: " + Platform.getJavaVendor());
        }

        // Two arguments are the minimum, since args[0] and args[1] are read below without further
        // checks.
        if (args.length < 2) {
            printUsage();
            return;
        }
        try {
            // initialize AppContext to be batch mode
            AppContext.setBatchMode(true);
            // Failures while starting the API or opening the project are only logged, and run is
            // still called afterwards.
            JudeOpenAPI.getInstance().run(false);
            String option = args[1];
            if (option.equalsIgnoreCase("refresh-with-referred-files") || option.equalsIgnoreCase("clear-referred-files-information")) {
                // Only these two operations need the project opened here; the operations that take
                // a path get args[0] passed to them in run.
                JudeOpenAPI.getInstance().openProject(args[0]);
            }
        } catch (Exception e) {
            log.error("error has occurred.", e);
        }
        judeProRunner.run(args);
        try {
            JudeOpenAPI.getInstance().quit();
        } catch (Exception e) {
            log.error("error has occurred.", e);
        }
        log.info("done.");
    }

    /**
     * Writes to standard error; run also calls it when the edition is not "P".
     */
    private static void printUsage() {
        System.err.println("invaild argument!");
        System.err.println("Usage: JP.co.obnevio.caddies.jomt.JudeProRunner args...");
        System.err.println("where args include:");
        System.err.println("    <\"astah_directory_or_top_project_file\"> update-all [ubt | use-builtin-timestamp]");
        System.err.println("    <\"astah_directory_or_top_project_file\"> update-all-force");
    }

    private static final Logger log = LoggerFactory.getLogger(JudeProRunner.class);

    @Override
    protected void run(String[] args) {
        String edition = SystemSettings.getEdition();

        // An operation name that matches no branch does nothing, and a wrong argument count for a
        // known operation returns without printing the usage text.
        if (args[1].equalsIgnoreCase("xml")) {
            if (!"P".equals(edition)) {
                printUsage();
                return;
            }
            // args[2], plus args[3] when present, go to xmlExport together with the project path;
            // any other count does nothing.
            if (args.length == 4) {
                xmlExport(args[0], args[2], args[3]);
            } else if (args.length == 3) {
                xmlExport(args[0], args[2]);
            } else {
                return;
            }
        } else if (args[1].equalsIgnoreCase("obfuscated-xml")) {
            if (args.length == 4) {
                xmlObfuscate(args[0], args[2], args[3]);
            } else if (args.length == 3) {
                xmlObfuscate(args[0], args[2]);
            } else {
                return;
            }
        } else if (args[1].equalsIgnoreCase("refresh-with-referred-files")) {
            if (!"P".equals(edition)) {
                printUsage();
                return;
            }
            if (args.length == 2) {
                refreshWithReferredFiles();
            } else {
                return;
            }
        } else if (args[1].equalsIgnoreCase("clear-referred-files-information")) {
            if (!"P".equals(edition)) {
                printUsage();
                return;
            }
            if (args.length == 2) {
                clearReferenceModelInformation();
            } else {
                return;
            }
        } else if (args[1].equalsIgnoreCase("update-all")) {
            if (!"P".equals(edition)) {
                printUsage();
                return;
            }
            if (args.length == 2) {
                updateAllReferenceProjects(args[0], false);
            } else if (args.length == 3) {
                // With three arguments the third must be ubt or use-builtin-timestamp to select
                // the three-argument update; any other value, or four or more arguments, does
                // nothing.
                if (args[2].equalsIgnoreCase("use-builtin-timestamp") || args[2].equalsIgnoreCase("ubt")) {
                    updateAllReferenceProjects(args[0], false, true);
                }
            }
        } else if (args[1].equalsIgnoreCase("update-all-force")) {
            if (!"P".equals(edition)) {
                printUsage();
                return;
            }
            if (args.length == 2) {
                updateAllReferenceProjects(args[0], true);
            } else {
                return;
            }
        }
    }

}
