package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.MessageSink;

/**
 * Listener for accumulating errors during model validation.
 * Logs each message and tracks whether any errors were reported.
 */
class ValidationErrorListener implements MessageSink {

    private int errorCount = 0;

    ValidationErrorListener(ModelValidationCommand validationCommand) {
    }

    @Override
    public void info(String s) {
        ModelValidationCommand.logger.info(s);
    }

    @Override
    public void error(String s) {
        // Errors go to the same info log as info messages; only errorCount tells them apart, and
        // hasErrors reports whether it is above zero.
        errorCount++;
        ModelValidationCommand.logger.info(s);
    }

    @Override
    public boolean hasErrors() {
        return errorCount > 0;
    }
}
