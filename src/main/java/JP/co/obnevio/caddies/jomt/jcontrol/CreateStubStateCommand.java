/*
 * Creates a stub state inside a submachine state on a statechart diagram and adds its
 * presentation. The caller sets the presentation and the diagram, and optionally the submachine
 * state and autoArrange. A submachine state that is not given is looked up from the presentation's
 * location and kept only if the state found there is a submachine state. In one transaction the
 * stub is created, named from a label plus the project counter, linked to the presentation,
 * checked and refreshed; the diagram updater then runs. The status becomes 0 on success and 1 on
 * each caught failure.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStateLocator;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStubState;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateStubStateCommand extends BaseCommand {

    /**
     * Presentation to add; execute returns without setting a status while it, the store or the
     * diagram is missing.
     */
    private IStubStatePresentation stubStatePresentation;
    /** コンポジットステートを表すモデルクラス */
    private USubmachineState submachineState = null;
    /** 操作対象となるダイアグラム */
    private UDiagram diagram;
    
    /** 自動配置の有無を示すプロパティ */
    private boolean autoArrange = false;
    
    public void setStubStatePresentation(
            IStubStatePresentation stubStatePresentation) {
        this.stubStatePresentation = stubStatePresentation;
    }
    
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }
    
    /**
     * Handed to the diagram updater after the commit.
     */
    public void setAutoArrange(boolean autoArrange) {
        this.autoArrange = autoArrange;
    }
    
    public void setSubmachineState(USubmachineState submachineState) {
        this.submachineState = submachineState;
    }

    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        EntityStore store = project.doc;
        try {
            if (stubStatePresentation == null || store == null
                    || diagram == null) {
                return;
            }
            // Without a given submachine state, the one under the presentation's location is
            // looked up, and the diagram must be a statechart diagram. A plain composite state or
            // no state leaves the field null, and null is passed on to createStubState.
            if (submachineState == null) {
                UCompositeState compositeState = CompositeStateLocator.findCompositeState(
                        (UStateChartDiagram) diagram, 
                        stubStatePresentation.getLocation());
                if (compositeState instanceof USubmachineState) {
                    submachineState = (USubmachineState) compositeState;
                }
            }
            try {
                if (useTransaction) {
                    store.beginTransaction();
                }
                SimpleStateChartDiagram statechartDiagram
                        = new SimpleStateChartDiagram(
                        store, diagram);
                SimpleStubState simpleStubState = new SimpleStubState(store);
                UStubState stubState
                        = simpleStubState.createStubState(submachineState);
                // The name is the configured label plus the project counter, post-incremented: a
                // counter of 2 gives a name ending in 2 and leaves 3.
                simpleStubState.setName(
                        SystemSettings.getInstance().getString("uml.stub_state.label")
                        + project.stubStateNum++);
                // The presentation joins the store before it is linked to the stub state.
                store.add(stubStatePresentation);
                statechartDiagram.addPresentation(stubStatePresentation, 
                        stubState);
                stubState.ensureWellFormed();
                stubStatePresentation.resizeContainer();
                ElementRefresher.refresh(stubState);
                if (useTransaction) {
                    store.commitTransaction();
                }
                AppContext.diagramUpdater.update(autoArrange);
                // Status 0 marks success; each failure path below sets 1.
                setStatus(0);
            } catch (UMLSemanticsException e) {
                // A semantic error is shown as a message built from the exception's text rather
                // than as an exception report.
                ErrorReporter.showMessage("uml", e.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
                setStatus(1);
            } catch (BadTransactionException | IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
                setStatus(1);
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                // Other exceptions are rethrown after the abort; the outer catch reports them and
                // sets status 1.
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
            setStatus(1);
        }        
    }
}
