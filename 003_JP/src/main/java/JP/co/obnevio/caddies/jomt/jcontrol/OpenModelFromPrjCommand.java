/*
 * Reveals a presentation found by id. It finds the first diagram that contains the presentation
 * and opens that diagram with the command that fits its type. For matrix and model element table
 * diagrams it stops there. Otherwise it selects the presentation, or the items that pair it with a
 * given model element, marks the related element as selected in the application, and scrolls the
 * current view so the presentation is centred. The argument has the form "presentationId" or
 * "presentationId,modelId".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IHeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import unnamed.DefaultViewSettings;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SelectionItem;
import unnamed.SelectionModel;

/**
 * 図・行・セルを表示する.
 */
public class OpenModelFromPrjCommand extends BaseCommand {

    /**
     * First comma-separated part of the argument; without it execute does nothing.
     */
    String presentationId = null;
    /**
     * Second comma-separated part; null means only the presentation itself is selected.
     */
    String modelId = null;

    @Override
    public void setArgument(String arg) {
        // For example, "P1,M2" gives presentationId "P1" and modelId "M2", "P1" sets only
        // presentationId, and any parts after the second are ignored.
        String[] idArray = arg.split(",");
        if(idArray.length >= 1) {
            this.presentationId = idArray[0];
        }
        if(idArray.length >= 2) {
            this.modelId = idArray[1];
        }
    }

    @Override
    public void execute() {
        if (presentationId == null) {
            return;
        }

        // A current project is required, because doc is read without a null check.
        JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;

        IExObservable observable = ModelUtil.findElementById(
                doc.getRoot(), presentationId);
        if (observable == null) {
            return;
        }

        if (!(observable instanceof IUPresentation)) {
            return;
        }

        IUPresentation presentation = (IUPresentation)observable;

        // The presentation's diagram is opened first, so the view read below is taken after the
        // open command was handed to CommandExecutor.
        UDiagram diagram = findDiagram(presentation);
        openDiagramEditor(diagram);

        if (diagram instanceof UMatrixDiagram ||
            diagram instanceof UModelElementTable) {
            //マトリクスエディタ、共通エディタを表示した場合、それ以外の処理をしない
            return;
        }

        DiagramView workView = AppContext.applicationContext.getCurrentDiagramView();
        SelectionModel selectionModel = workView.getSelectionManager();

        UElement element;
        //オブジェクトのみ
        if (modelId == null) {
            //選択する対象がマインドマップのトピックの場合トピックを表示する
            if (presentation instanceof IMMTopicPresentation) {
                IMMTopicPresentation absPresentation = (IMMTopicPresentation)presentation;
                // A hidden mind-map topic is shown by running ShowMMTopicCommand directly, not
                // through CommandExecutor, before it is selected.
                if (!absPresentation.isVisible()) {
                    ShowMMTopicCommand command = new ShowMMTopicCommand();
                    command.setPresentation((IMMTopicPresentation)presentation);
                    command.execute();
                }
            }
            selectPresentation(selectionModel, presentation, workView);
            element = presentation.getModel();
        } else {
            //オブジェクトと行、セルが選択されている場合
            List<?> found = ModelUtil.findElements(doc, modelId);
            if (found.isEmpty()) {
                return;
            }
            // Only the first element returned for modelId is used.
            element = (UElement) found.get(0);

            //行を選択する
            selectRowsMatching(selectionModel, presentation, element);
        }

        // 関連モデル要素を選択状態にする
        AppContext.applicationContext.selectElement(element);

        // The rectangle from getRootItems serves as the visible area in which the presentation is
        // centred.
        Rectangle ruleRect = selectionModel.getRootItems();

        centerViewOnPresentation(
                ruleRect, (IUPresentation) presentation, workView);
    }

    /**
     * 関連するセクションのすべての行を選択します。
     */
    private void selectRowsMatching(
            SelectionModel model, IUPresentation presentation, UElement element) {
        // Selects exactly the items whose wrapper holds this presentation and this element, both
        // compared by identity. All other items are deselected. Items without a user object keep
        // their state, and any non-null user object must be an PresentationHolder.
        List<SelectionItem> items = model.getItems();
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            SelectionItem item = (SelectionItem) it.next();
            Object value = item.getUserObject();
            if (value == null) {
                continue;
            }

            PresentationHolder wrapper = (PresentationHolder) value;
            IUPresentation wPresen = wrapper.getPresentation();
            UElement wElement = wrapper.getElement();
            boolean selected =    wPresen == presentation
                               && wElement == element;
            item.setSelected(selected);
        }
    }

    /**
     * Header cell presentations are searched for only in matrix diagrams, and other presentations
     * in every diagram. The first diagram in getDiagrams order that contains the presentation
     * wins, and null is returned when none does.
     */
    private static UDiagram findDiagram(IUPresentation presntation) {
        List<?> diagrams = ModelUtil.getDiagrams(
                AppContext.projectManager.getCurrentProject().doc);
        for (int i = 0; i < diagrams.size(); i++) {
            UDiagram diagram = (UDiagram) diagrams.get(i);

            if (    !(presntation instanceof IHeaderCellPresentation)
                 || diagram instanceof UMatrixDiagram) {
                if (diagram.getPresentations().contains(presntation)) {
                    return diagram;
                }
            }
        }
        return null;
    }

    /**
     * A null diagram fails both instanceof tests and reaches the general diagram editor branch
     * with default view settings.
     */
    private static void openDiagramEditor(UDiagram diagram) {
        if (diagram instanceof UMatrixDiagram) {
            OpenMatrixEditorCommand cmd = new OpenMatrixEditorCommand();
            cmd.setTarget(diagram);
            CommandExecutor.getInstance().execute(cmd);
        } else if(diagram instanceof UModelElementTable){
            OpenRequirementTableEditorCommand cmd = new OpenRequirementTableEditorCommand();
            cmd.setTarget(diagram);
            CommandExecutor.getInstance().execute(cmd);
        } else {
            OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
            cmd.setViewInfo(
                    new DiagramViewInfo(diagram, new DefaultViewSettings()));
            CommandExecutor.getInstance().execute(cmd);
        }
    }

    /**
     * プレゼンテーションを選択します。
     * @param model 選択先のモデル
     * @param uml 選択するプレゼンテーション
     * @param workView 作業ビュー
     */
    public static void selectPresentation(
            SelectionModel model,
            IUPresentation uml,
            DiagramView workView) {
        // The model is cleared and the view selects the presentation; a snapshot taken after that
        // is then restored into the same model.
        model.clear();
        workView.select(uml);
        model.restore(model.snapshot());
    }


    /**
     * このコンポーネントの中心点とプレゼンテーションの中心点を合わせます。
     * @param ruleRect ヘッダ部などを考慮した選択の表示領域
     * @param uml 中心に表示するプレゼンテーション
     * @param workView プレゼンテーションの位置を合わせる表示領域を持つビュー
     */
    private static void centerViewOnPresentation(
            Rectangle ruleRect, IUPresentation uml, DiagramView workView){

        List<IUPresentation> presenList = new ArrayList<IUPresentation>();
        presenList.add(uml);
        Rectangle2D bounds =
            PresentationUtil.getBoundsRect(presenList, true);
        // Centring is skipped when no bounds exist, or when the bounds are empty and the
        // presentation is not an activation. An activation is centred even with empty bounds.
        if (bounds == null || (bounds.isEmpty()
                &&
                !(uml instanceof IActivationPresentation))) {
            return;
        }
        double viewX = workView.getViewport().getX();
        double viewY = workView.getViewport().getY();
        double viewScale = workView.getViewport().getScale();

        // For example, viewport (100, 50), scale 2 and a 800×600 area give transX = 100 + 800/2/2
        // = 300 and transY = 50 + 600/2/2 = 200.
        double transX = viewX + ruleRect.getWidth() / 2 / viewScale;
        double transY = viewY + ruleRect.getHeight() / 2 / viewScale;

        // With bounds x=400 and width 100, controllerTransX = 400 + 50 − 300 = 150.
        double controllerTransX = bounds.getX() + bounds.getWidth() / 2 - transX;
        double controllerTransY;
        if (uml instanceof IClassifierRolePresentation) {
            // For classifier roles the top edge, not the centre, is used: with bounds y=300 and
            // viewY=50 the result is 300 − 30 − 50 = 220. Other presentations use the centre: with
            // height 60 the result is 300 + 30 − 200 = 130.
            controllerTransY = bounds.getY() - 30 - viewY;
        } else {
            controllerTransY = bounds.getY() + bounds.getHeight() / 2 - transY;
        }
        workView.scrollTo(new Vec2d(controllerTransX, controllerTransY));
        workView.repaint();
    }

}
