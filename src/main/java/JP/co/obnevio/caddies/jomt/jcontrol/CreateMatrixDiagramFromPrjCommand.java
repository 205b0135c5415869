/*
 * Supplies the matrix-diagram hooks of CreateDiagramFromPrjCommand. The overrides restrict which
 * tree elements may hold the diagram and default the parent to the project model. They build the
 * diagram from the choices made in a MatrixSettingDialog, name it from a project counter, and
 * return an OpenMatrixEditorCommand aimed at it. createDiagram is the only step that asks the user
 * for input, and cancelling there aborts the caller's transaction on the store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.MatrixSettingDialog;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.matrix.simpleMatrix.SimpleMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Frame;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

public class CreateMatrixDiagramFromPrjCommand
        extends CreateDiagramFromPrjCommand {

    /**
     * The project model passes the first check even when the parent check rejects it. After that,
     * only classifiers and packages qualify, so the model itself passes only if it is one of
     * these.
     */
    @Override
    protected boolean canAddTo(Object element) {
        if (!super.canAddTo(element) && element != ModelUtil.getModel()) {
            return false;
        }
        if (!(element instanceof UClassifier)
                && !(element instanceof UPackage)) {
            return false;
        }
        return true;
    }

    /**
     * The project model is the default parent for new matrix diagrams.
     */
    @Override
    protected UModelElement getDefaultParent() {
        return ModelUtil.getModel();
    }

    @Override
    protected UDiagram createDiagram(EntityStore es, UModelElement namespace) {
        // The active window has to be a ManagementView whose frame is a Frame; otherwise these
        // casts throw.
        Frame frame = AppContext.applicationContext.getMainFrame().getFrame();
        MatrixSettingDialog matrixFrame = new MatrixSettingDialog(frame);
        matrixFrame.setLocationRelativeTo(frame);
        matrixFrame.setVisible(true);
        // Any result other than 1 aborts the transaction on es and returns null, so no diagram is
        // built.
        if (matrixFrame.getResult() != 1) {
            es.abortTransaction();
            return null;
        }
        // Row and column presentations come from the chosen elements and their total settings, and
        // the value cells are built from both arrays.
        List rowPres = MatrixUtilities.setTotalPresentation(es, null,
                matrixFrame.getRowElements(), matrixFrame.getRowTotalSetting());
        List columnPres = MatrixUtilities.setTotalPresentation(es, null,
                matrixFrame.getColumnElements(), matrixFrame.getColumnTotalSetting());
        IUPresentation[] rowPresentations = (IUPresentation[])rowPres.toArray(
                new IUPresentation[rowPres.size()]);
        IUPresentation[] columnPresentations = (IUPresentation[])columnPres.
                toArray(new IUPresentation[columnPres.size()]);
        IUPresentation[] valueCellPresentations = MatrixUtilities.
                createValueCellPresentationsInDemo(es,
                rowPresentations, columnPresentations);

        SimpleMatrixDiagram simpleMatrix = new SimpleMatrixDiagram(es);
        // The namespace is cast to UNamespace, so a parent of another kind fails here with
        // ClassCastException.
        UDiagram diagram = simpleMatrix.createDiagram((UNamespace) namespace,
                columnPresentations, rowPresentations, valueCellPresentations);

        // The style map and the five header and cell colors are applied before the automatic cell
        // values are computed.
        simpleMatrix.addStyleMap(matrixFrame.getStyleMap());
        StyleSupport.setValueCColor(diagram, matrixFrame.getModelHeaderColor(),
                "matrix.model_header.color");
        StyleSupport.setValueCColor(diagram, matrixFrame.getFunctionHeaderColor(),
                "matrix.function_header.color");
        StyleSupport.setValueCColor(diagram, matrixFrame.getModelTotalHeaderColor(),
                "matrix.model_total_header.color");
        StyleSupport.setValueCColor(diagram, matrixFrame.getFunctionTotalHeaderColor(),
                "matrix.function_total_header.color");
        StyleSupport.setValueCColor(diagram, matrixFrame.getAutomaticCellColor(),
                "matrix.automatic_cell.color");
        simpleMatrix.updateAllAutoCellValues();

        return diagram;
    }

    /**
     * The counter is post-incremented: a value of 1 names this diagram with suffix 1 and leaves 2
     * for the next.
     */
    @Override
    protected String getDiagramName() {
        return SystemSettings.getInstance().getString(
                "uml.crud_diagram.label") + AppContext.
                projectManager.getCurrentProject().matrixDiagramNum++;
    }

    /**
     * The returned command targets the new diagram but is not executed here.
     */
    @Override
    protected BaseCommand createOpenCommand(UDiagram diagram) {
        OpenMatrixEditorCommand command = new OpenMatrixEditorCommand();
        command.setTarget(diagram);
        return command;
    }
}
