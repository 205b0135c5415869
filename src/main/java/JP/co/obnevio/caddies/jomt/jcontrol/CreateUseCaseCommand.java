/*
 * Supplies the model half of use-case creation for the inherited classifier-creation flow: a new
 * use case is built, stored, placed in the given namespace and returned.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

/**
 * 図上にユースケースとその表示を作るコマンド。名前は空で作り、図上で付ける。
 */
public class CreateUseCaseCommand extends CreateClassifierCommand {

    @Override
    protected UClassifier createClassifier(EntityStore store, UNamespace namespace) {
        UUseCaseImp useCase = new UUseCaseImp();
        useCase.setNameString("");
        store.add(useCase);
        // The namespace is set through SimpleUseCase only after the store already holds the use
        // case.
        new SimpleUseCase(store).setNamespace(namespace, useCase);
        return useCase;
    }
}
