/*
 * Supplies the use-case parts to the classifier-creation mode: a CreateUseCaseCommand, a
 * UseCasePresentation, the command name "CreateUseCase", and a target test that accepts only
 * package presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateUseCaseCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;

public class CreateUseCaseMode extends CreateClassifierMode {
    /**
     * @return {@link CreateUseCaseCommand}
     */
    @Override
    protected CreateClassifierCommand createCommand() {
        return new CreateUseCaseCommand();
    }

    /**
     * @return {@link UseCasePresentation}
     */
    @Override
    protected ILabelPresentation createPresentation() {
        return new UseCasePresentation();
    }

    /**
     * @return コマンド名
     */
    @Override
    protected String getCommandName() {
        return "CreateUseCase";
    }

    /**
     * Package の場合のみ true を返します。
     */
    @Override
    protected boolean acceptsTarget(IJomtPresentation p) {
        // A null presentation fails the instanceof test, so it is rejected like any non-package
        // target.
        if (p instanceof IPackagePresentation) {
            return true;
        }
        return false;
    }
}
