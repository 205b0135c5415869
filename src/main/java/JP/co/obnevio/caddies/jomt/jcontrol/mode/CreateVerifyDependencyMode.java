/*
 * Limits dependency creation to verify dependencies from a requirement to a test case.
 * isValidConnection requires a requirement presentation in slot 0 and a test-case presentation in
 * slot 1. createRelationCommand supplies a CreateVerifyDependencyCommand, and canStartFrom picks
 * the end that may start the drag from the "basic.change_direction_of_relation" preference.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateVerifyDependencyCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITestCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

public class CreateVerifyDependencyMode extends CreateDependencyMode {
    /**
     * 要求からテストケースへの接続の場合のみ true を返します。
     */
    @Override
    protected boolean isValidConnection() {
        if (!(presentations[0] instanceof IRequirementPresentation)) {
            return false;
        }
        if (!(presentations[1] instanceof ITestCasePresentation)) {
            return false;
        }
        return true;
    }

    @Override
    protected String getInvalidMessage() {
        return "invalid_verify_dependency.message";
    }

    protected CreateVerifyDependencyCommand createVerifyCommand() {
        return new CreateVerifyDependencyCommand();
    }

    @Override
    protected String getRelationCommandName() {
        return "CreateVerifyDependency";
    }

    @Override
    public boolean canStartFrom(IJomtPresentation p) {
        // With the preference on, only a requirement may start the drag; with it off, only a test
        // case may, while isValidConnection still expects the requirement in slot 0.
        if (AppContext.preferences.getBoolean("basic.change_direction_of_relation")) {
            if (p instanceof IRequirementPresentation) {
                return true;
            }
        } else {
            if (p instanceof ITestCasePresentation) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected CreateRelationCommand createRelationCommand() {
        return createVerifyCommand();
    }
}
