/*
 * Adds an already built line presentation to a diagram without attaching any model element. After
 * the setters are called, execute stores the presentation, gives it its default color and adds it
 * to the diagram, inside a transaction when useTransaction is set, then refreshes the view. It
 * returns silently when the presentation, store or diagram is missing. Every failure is reported
 * and rolled back, and two flags record failures for callers to read after execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateLineCommand extends BaseCommand {
    /**
     * 表現を設定します。
     */
    public void setLinePresentation(ILinePresentation presentation) {
        linePresentation = presentation;
    }

    /**
     * 図を設定します。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 生成後に更新を通知するかどうかを設定します。
     */
    public void setNotifyOnComplete(boolean sw) {
        notifyOnComplete = sw;
    }

    @Override
    public void execute() {
        try {
            // The outer try also covers fetching the current project, so a failure there ends in
            // the outer catch and sets errorOccurred.
            EntityStore es = AppContext.projectManager.getCurrentProject().doc;

            if (linePresentation == null || es == null || diagram == null) {
                return;
            }
            try {
                if (useTransaction) {
                    es.beginTransaction();
                }
                // A new SimpleDiagram wraps this store and diagram for the single addPresentation
                // call below.
                SimpleDiagram sd = new SimpleDiagram(es, diagram);

                es.add(linePresentation);
                linePresentation.setDefaultColor();
                // Passing null means the line represents no model element.
                sd.addPresentation(linePresentation, null);
                if (useTransaction) {
                    es.commitTransaction();
                }
                // The refresh happens only on the success path; none of the catch branches
                // refresh.
                AppContext.diagramUpdater.refreshView(notifyOnComplete);
            } catch (UMLSemanticsException ex) {
                // UML semantic errors are shown as a message under the "uml" key with the
                // exception text, and neither flag is set.
                ErrorReporter.showMessage("uml",
                        ex.getMessage());
                if (useTransaction) {
                    es.abortTransaction();
                }
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    es.abortTransaction();
                }
                // transactionFailed is set only for BadTransactionException.
                transactionFailed = true;
            } catch (IllegalModelTypeException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    es.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    es.abortTransaction();
                }
                // Any other exception is rolled back here and rethrown to the outer catch, which
                // reports it and sets errorOccurred.
                throw e;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
            errorOccurred = true;
        }
    }

    /**
     * This stays false after semantic or model-type errors, which set neither flag.
     */
    public boolean isTransactionFailed() {
        return transactionFailed;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    private ILinePresentation linePresentation;
    private UDiagram diagram;
    private boolean notifyOnComplete = false;
    private boolean transactionFailed = false;
    private boolean errorOccurred = false;
}
