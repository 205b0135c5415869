/*
 * Checks the order in which JomtLongCommand.execute runs its steps, using StepCommand, which
 * records each step and can be told to fail in updateProject. A successful update is followed by
 * postOperation and a success status. A thrown exception skips postOperation and leaves status
 * FAILED. finished is true in both cases.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import org.junit.jupiter.api.Test;

class JomtLongCommandTest {

    /**
     * Sets progress to 100 before it may throw, so the post step shows it reads the same monitor
     * the update wrote.
     */
    private static class StepCommand extends JomtLongCommand {

        final List steps = new ArrayList();

        final boolean fail;

        StepCommand(boolean fail) {
            this.fail = fail;
        }

        @Override
        public void updateProject() {
            steps.add("update");
            progressMonitor.setProgress(100);
            if (fail) {
                throw new IllegalStateException("update failed");
            }
        }

        @Override
        public void postOperation() {
            steps.add("post " + progressMonitor.getPercentage());
        }

        @Override
        protected boolean isProgressVisible() {
            return false;
        }
    }

    @Test
    void postOperationFollowsASuccessfulUpdate() {
        StepCommand cmd = new StepCommand(false);
        cmd.execute();
        assertEquals(List.of("update", "post 100"), cmd.steps);
        assertTrue(cmd.isSucceeded());
        assertTrue(cmd.finished);
    }

    @Test
    void failedUpdateSkipsPostOperationAndFails() {
        StepCommand cmd = new StepCommand(true);
        // The batch flag is saved and restored in finally so the global setting does not leak into
        // later tests.
        boolean batch = AppContext.isBatchMode();
        // the failure is logged, not shown, so no dialog waits for a click
        AppContext.setBatchMode(true);
        try {
            cmd.execute();
        } finally {
            AppContext.setBatchMode(batch);
        }
        assertEquals(List.of("update"), cmd.steps);
        assertEquals(BaseCommand.FAILED, cmd.getStatus());
        assertTrue(cmd.finished);
    }
}
