/*
 * Places a termination presentation on a sequence diagram and ties it to a lifeline presentation
 * inside an optional transaction. It is attached to the diagram with no model element and
 * registered with the lifeline as its server. If the lifeline has a destroy activation, that
 * activation and the termination are linked to each other, and the lifeline then updates its
 * termination.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

/**
 * シーケンス図のライフラインの終わり (×印) を作るコマンド。終わりはモデルを持たず、ライフラインに従う。
 * ライフラインが破棄メッセージを受けていれば、その活性区間と結ぶ。終わりは一つのライフラインに一つ。
 */
public class CreateTerminationCommand extends BaseCommand {

    /**
     * Supplied by the caller and added to the store here; the command does not build it.
     */
    private ITerminationPresentation presentation;

    private UDiagram diagram;

    private IClassifierRolePresentation lifeline;

    public void setPresentation(ITerminationPresentation presentation) {
        this.presentation = presentation;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 終わらせるライフラインの図要素。
     */
    public void setLifeline(IClassifierRolePresentation lifeline) {
        this.lifeline = lifeline;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (presentation == null || store == null || lifeline == null || !(diagram instanceof USequenceDiagram)
                || lifeline.hasTermination()) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            store.add(presentation);
            new SimpleDiagram(store, diagram).addPresentation(presentation, null);
            presentation.addServer(lifeline);
            IActivationPresentation destroyed = lifeline.getDestroyActivation();
            if (destroyed != null) {
                presentation.setRelatedAp(destroyed);
                // Both sides are linked before updateTermination is called on the lifeline.
                destroyed.setRelatedTp(presentation);
                lifeline.updateTermination();
            }
            presentation.setDefaultColor();
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
