/*
 * Runs ExecuteExternalToolCommand against tools configured in a temporary preferences file under
 * the keys prefix.program and prefix.arguments, with the prefix passed to the command as its
 * argument. The first test checks that ${current_project} in the arguments is replaced by the
 * current project's file path. It uses cp, so the copied content proves the replacement. The
 * second test checks that a tool writing a lot to its error stream still runs to its end. Both
 * tests use Unix tools and restore the globals they replaced in a finally block.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 設定した外部ツールが、引数の ${current_project} を今のプロジェクトのファイルに置き換えて起動されることを確かめる。
 */
class ExecuteExternalToolCommandTest {

    @Test
    void toolRunsWithTheCurrentProjectFileAsArgument(@TempDir Path dir) throws Exception {
        Path projectFile = dir.resolve("model.jude");
        Files.writeString(projectFile, "project");
        Path copy = dir.resolve("copy.jude");
        JomtEntityStore store = new JomtEntityStore();
        // Only the file path is set on the store. The file itself holds a plain marker text for cp
        // to copy.
        store.setFilePath(projectFile.toString());

        PreferenceStore savedPreferences = AppContext.preferences;
        ApplicationContext savedContext = AppContext.applicationContext;
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.applicationContext = new ApplicationContext();
        AppContext.projectManager.setCurrentProject(new Project(store));
        try {
            AppContext.preferences.setString("tool.copy.program", "cp");
            // The argument string carries the placeholder followed by the target path, separated
            // by a space.
            AppContext.preferences.setString("tool.copy.arguments", "${current_project} " + copy);
            ExecuteExternalToolCommand command = new ExecuteExternalToolCommand();
            command.setArgument("tool.copy");
            CommandExecutor.getInstance().execute(command);

            assertEquals("project", Files.readString(copy));
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.applicationContext = savedContext;
            AppContext.preferences = savedPreferences;
        }
    }

    @Test
    void aToolThatWritesMuchToItsErrorStreamRunsToItsEnd(@TempDir Path dir) throws Exception {
        Path tool = dir.resolve("noisy.sh");
        // The script writes 100,000 bytes to standard error in lines of 1,000. Only after that
        // does it write done to the file named by its first argument.
        Files.writeString(tool, "#!/bin/sh\nhead -c 100000 /dev/zero | tr '\\0' e | fold -w 1000 >&2\necho done > \"$1\"\n");
        tool.toFile().setExecutable(true);
        Path mark = dir.resolve("mark.txt");

        PreferenceStore savedPreferences = AppContext.preferences;
        ApplicationContext savedContext = AppContext.applicationContext;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.applicationContext = new ApplicationContext();
        try {
            AppContext.preferences.setString("tool.noisy.program", tool.toString());
            AppContext.preferences.setString("tool.noisy.arguments", mark.toString());
            ExecuteExternalToolCommand command = new ExecuteExternalToolCommand();
            command.setArgument("tool.noisy");
            // If the tool's error output were never read, the tool could block on a full pipe. The
            // preemptive timeout turns such a hang into a failure after 30 seconds.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> CommandExecutor.getInstance().execute(command));

            // The mark file holds done only if the script got past all of its error output.
            assertEquals("done\n", Files.readString(mark));
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.preferences = savedPreferences;
        }
    }
}
