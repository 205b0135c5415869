/*
 * Base for commands that create a binary relation in the model and, when presentations are given,
 * draw it on a diagram. Callers set the ends, the diagram and the flags, then call execute.
 * execute checks canExecute, opens a transaction when transactional is set, and calls
 * persistRelation. That method gets the model element from the subclass's createModelElement,
 * binds the presentation to it and to both ends, then checks and refreshes the element.
 * createRelation does the same model creation without presentation, transaction or view refresh.
 * The outcome is read afterwards through the status, isFailed, isErrored and getCreatedElement.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RightAngleUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public abstract class CreateRelationCommand extends BaseCommand {

protected IBinaryRelationPresentation presentation = null;

/**
 * Only read back through getRelatedElement; the realization command uses it to allow reuse of an
 * existing usage that equals it.
 */
protected UModelElement relatedElement = null;

protected IJomtPresentation sourcePresentation;

protected IJomtPresentation targetPresentation;

/**
 * Optional explicit end models, which the subclasses shown prefer over the models of
 * sourcePresentation and targetPresentation.
 */
protected UModelElement sourceModel;

protected UModelElement targetModel;

protected String name = null;

protected UDiagram diagram;

/**
 * The base execute consults only transactional; startTransaction and endTransaction are read by
 * subclasses such as the realization command.
 */
protected boolean transactional = true;

protected boolean updateView = false;

protected boolean startTransaction = true;

protected boolean endTransaction = true;

/**
 * Cleared whenever execute aborts a transaction; nothing here assigns it otherwise.
 */
protected UModelElement failedElement;

protected UModelElement createdElement;

/**
 * Set only for a BadTransactionException in execute.
 */
protected boolean failed = false;

/**
 * When set, the presentation keeps the line shape it was given instead of the initial one.
 */
protected boolean keepLineShape = false;

public void setKeepLineShape(boolean keep) {
    keepLineShape = keep;
}

/**
 * Set when an exception escapes the specific catches of execute.
 */
protected boolean errored = false;

public UModelElement getCreatedElement() {
    return createdElement;
}

public void setStartTransaction(boolean start) {
    startTransaction = start;
}

public void setEndTransaction(boolean end) {
    endTransaction = end;
}

public void setTransactional(boolean t) {
    transactional = t;
}

public void setDiagram(UDiagram diagram) {
    this.diagram = diagram;
}

public void setPresentation(IBinaryRelationPresentation presentation) {
    this.presentation = presentation;
}

public IBinaryRelationPresentation getPresentation() {
    return presentation;
}

public void setSourcePresentation(IJomtPresentation sourcePresentation) {
    this.sourcePresentation = sourcePresentation;
}

public void setTargetPresentation(IJomtPresentation targetPresentation) {
    this.targetPresentation = targetPresentation;
}

public void setUpdateView(boolean update) {
    updateView = update;
}

@Override
public void execute() {
    // This command takes the store from getCurrentStore, whereas CreateRealizationCommand's
    // execute reads the current project's doc.
    EntityStore store = AppContext.projectManager.getCurrentStore();
    try {

        // A refusal returns without changing the status, and the finally block below is not
        // reached.
        if (!canExecute()) {
            return;
        }

        try {

            if (transactional) {
                store.beginTransaction();
            }

            persistRelation(store);

            updateDefaultColor();

            if (transactional) {
                store.commitTransaction();
            }

            if (AppContext.diagramUpdater != null) {
                AppContext.diagramUpdater.refreshView(updateView);
            }
            setStatus(0);

        } catch (BadTransactionException error) {
            ErrorReporter.showException(error);
            if (transactional) {
                failedElement = null;
                store.abortTransaction();
            }
            failed = true;
            setStatus(1);
        } catch (IllegalModelTypeException error) {
            ErrorReporter.showException(error);
            if (transactional) {
                failedElement = null;
                store.abortTransaction();
            }
            setStatus(1);
        } catch (UMLSemanticsException error) {
            ErrorReporter.showMessage("uml", error.getMessage());
            if (transactional) {
                failedElement = null;
                store.abortTransaction();
            }
            setStatus(1);
        } catch (ERException error) {
            ErrorReporter.showMessage("er", error.getMessage());
            if (transactional) {
                failedElement = null;
                store.abortTransaction();
            }
            setStatus(1);
        } catch (Exception ex) {
            if (transactional) {
                failedElement = null;
                store.abortTransaction();
            }
            throw ex;
        } finally {
            if (AppContext.diagramUpdater != null) {
                AppContext.diagramUpdater.refreshView(updateView);
            }
        }
    } catch (Exception error) {
        ErrorReporter.showException(error);
        errored = true;
        setStatus(1);
    }
}

protected void updateDefaultColor() {
    if (presentation == null) {
        return;
    }
    presentation.setDefaultColor();
}

public void persistRelation(EntityStore store) throws IllegalModelTypeException {

    createdElement = createModelElement(store);

    // The model element is always created; the presentation is stored and drawn only when it, the
    // store and both ends are present.
    if (presentation != null
        && store != null
        && sourcePresentation != null
        && targetPresentation != null) {

        store.add(presentation);

        presentation.setSourcePresentation(sourcePresentation);
        presentation.setTargetPresentation(targetPresentation);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        // The ends are set before setupLineShape because it reads them back from the presentation
        // to detect a self-relation.
        if (!keepLineShape) {
            setupLineShape(presentation);
        }
        simpleDiagram.addPresentation(presentation, createdElement);
    }

    if (createdElement != null) {
        ensureWellFormedElement();
    }
    ElementRefresher.refresh(createdElement);
}

/**
 * Reads the ends from the presentation, so they must already be set; a null source gets only the
 * initial shape.
 */
protected static void setupLineShape(IBinaryRelationPresentation brp) {

    RightAngleUtil.setInitialLineShape(brp);

    IUPresentation source = brp.getSourcePresentation();
    IUPresentation target = brp.getTargetPresentation();
    // A self-relation gets a constrained right-angle shape
    if (source != null && source.equals(target)) {
        RightAngleUtil.setConstraint(brp);
    }
}

/**
 * Unlike persistRelation, it calls ensureWellFormedElement without a null check, so
 * createModelElement must return an element here.
 */
public void createRelation(EntityStore store) {

    createdElement = createModelElement(store);
    ensureWellFormedElement();
    ElementRefresher.refresh(createdElement);
}

protected abstract UModelElement createModelElement(EntityStore store);


protected boolean canExecute() {
    return true;
}

protected void ensureWellFormedElement() {
    createdElement.ensureWellFormed();
}

public void setSourceModel(UModelElement element) {
    sourceModel = element;
}

public void setTargetModel(UModelElement element) {
    targetModel = element;
}

public void setName(String string) {
    name = string;
}

/**
 * This getter and getSourceModel read the presentations and ignore targetModel and sourceModel, so
 * the matching presentation must be set.
 */
public UModelElement getTargetModel() {
    return targetPresentation.getModel();
}

public UModelElement getSourceModel() {
    return sourcePresentation.getModel();
}

public boolean isFailed() {
    return failed;
}

public boolean isErrored() {
    return errored;
}

public void setRelatedElement(UModelElement element) {
    relatedElement = element;
}

public UModelElement getRelatedElement() {
    return relatedElement;
}
}
