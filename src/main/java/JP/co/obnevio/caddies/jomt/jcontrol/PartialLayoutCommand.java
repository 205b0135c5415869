/*
 * Lays out the presentations selected in the current diagram automatically, or, for a mind map,
 * hands the work to ReLayoutCommand after selecting the root topic when nothing is selected.
 * execute gathers the targets through collectPresentations, which uses collectFromView,
 * orderForLayout and collectInterfacePartners, then prunes them with removeDanglingRelations. It
 * then runs layoutList, shiftPresentations, resizeLabels and updateSubtypeLabels inside an update
 * bracket, and inside a transaction when useTransaction is set. The presentations field is the
 * state these steps share: if it is already set before execute, the selection is not read, though
 * the list is still pruned.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.PresentationLayouter;
import unnamed.CoordinateConverter;

/**
 * 選択したプレゼンテーションを部分的に自動レイアウトするコマンド。
 */
public class PartialLayoutCommand extends BaseCommand {
    /**
     * When non-null before execute, this list is used instead of the current selection;
     * removeDanglingRelations replaces it with a new pruned list.
     */
    protected List presentations;

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        try {

            // execute returns silently unless the active editor is a DiagramView.
            EditableElement view = AppContext.applicationContext.getCurrentEditor();
            if (!(view instanceof DiagramView)) {
                return;
            }
            UDiagram diagram = ((DiagramView) view).getDiagram();

            // マインドマップの場合
            if (diagram instanceof UMindMapDiagram) {
                // With an empty selection the root topic is selected before ReLayoutCommand runs;
                // the mind-map path never reaches the read-only check or the collection below.
                Object[] selectedModel = ((DiagramView) view).getSelectedHolders();
                if (selectedModel == null || selectedModel.length == 0) {
                    ((DiagramView) view).select(
                        (MMTopicPresentation) ((UMindMapDiagram) diagram).getRoot());
                }

                BaseCommand cmd = new ReLayoutCommand();
                // The child command follows this command's transaction setting.
                cmd.setUseTransaction(useTransaction);
                executeCommand(cmd);
                return;
            }

            if (diagram.isReadOnly()) {
                return;
            }

            EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

            if (presentations == null) {
                presentations = collectPresentations();
            }
            // collectPresentations gives null when no diagram view is open or canAutoLayout
            // rejects the diagram type.
            if (presentations == null) {
                //一つも、PresentationView が選択されていない。
                return;
            }
            if (presentations.isEmpty()) {
                //一つも、PresentationView が選択されていない。
                return;
            }

            // Pruning can empty the list, for example when the selection holds only relations
            // whose ends are not selected.
            removeDanglingRelations();
            if (presentations.isEmpty()) {
                return;
            }

            try {

                // When useTransaction is false, no transaction is begun, committed or aborted in
                // this method.
                if (useTransaction) {
                    doc.beginTransaction();
                }
                // beginUpdate is paired with endUpdate in the finally block, so endUpdate runs
                // even when a layout step throws.
                AppContext.applicationContext.beginUpdate();

                // The order matters: updateSubtypeLabels reads entity positions, so it runs after
                // layout and the shift have placed the entities.
                layoutList(presentations);
                shiftPresentations();
                resizeLabels();
                updateSubtypeLabels(presentations);
                PresentationUtil.updateFrame(diagram);
                // The static frame flag is held false only while the commit runs, and the finally
                // block restores its previous value even if the commit throws.
                boolean preFrameStatus = FramePresentation.NEED_UPDATED;
                try {
                    FramePresentation.NEED_UPDATED = false;
                    if (useTransaction) {
                        doc.commitTransaction();
                    }

                } finally {
                    FramePresentation.NEED_UPDATED = preFrameStatus;
                }


            } catch (Exception e) {
                // Any failure during layout is reported and the transaction, if one was begun, is
                // aborted.
                ErrorReporter.showException(e);
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } finally {
                AppContext.applicationContext.endUpdate();
            }
            
        } catch (Exception e) {
            // This catches failures before the inner block, such as when the current project
            // cannot be reached.
            ErrorReporter.showException(e);
        }
    }

    /**
     * Resizes each label presentation in the list. Those whose model is an interface are also cast
     * to IClassifierPresentation to update their partner and end points, so such labels must also
     * be classifier presentations.
     */
    private void resizeLabels() {
        for (Object obj : presentations) {
            if (obj instanceof ILabelPresentation) {
                ((ILabelPresentation) obj).resize();

                if (StereotypeUtil.isInterface(((IUPresentation) obj).getModel())) {
                    ((IClassifierPresentation) obj).updatePartner();
                    ((IClassifierPresentation) obj).changeEndPointForIF();
                }
            }
        }
    }

    /**
     * 引数のプレゼンテーションリストをレイアウトする。
     */
    public static void layoutList(List list) {
        // The layouter runs four steps in a fixed order: main layout, the remaining children, then
        // relation straightening over the final positions.
        PresentationLayouter layouter = new PresentationLayouter(list);
        layouter.layout();
        layouter.layoutRemainingChildren();
        layouter.straightenRelations();
    }

    /**
     * レイアウトしたプレゼンテーションを表示領域の大きさに応じて移動するメソッド。
     *
     */
    protected void shiftPresentations() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        CoordinateConverter transform = view.getCoordinateConverter();
        DiagramViewElement cupmput = view.getViewer();
        double x = cupmput.getWidth();
        double y = cupmput.getHeight();
        // The shift is the model coordinate of the screen point at one third of the viewer's width
        // and height; for a 900×600 viewer, screen point (300, 200) is converted through toModelX
        // and toModelY.
        Vec2d shift = new Vec2d(transform.toModelX((int) (x / 3)),
            transform.toModelY((int) (y / 3)));
        for (int i = 0; i < presentations.size(); i++) {
            // Line presentations are not moved by this shift.
            if (presentations.get(i) instanceof IJomtPresentation &&
                !(presentations.get(i) instanceof ILinePresentation)) {

                ((IJomtPresentation) presentations.get(i)).move(shift);
            }
        }
    }

    /**
     * 可能な場合は、レイアウトするプレゼンテーションを集めるためのメソッド。
     *
     * @return 集めたプレゼンテーションのリスト
     */
    protected List collectPresentations() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return null;
        }
        // Sequence and activity diagrams are rejected here, so collectPresentations gives null for
        // them.
        if (!canAutoLayout(view.getDiagram())) {
            return null;
        }
        return collectFromView(view);
    }

    /**
     * 選択されたプレゼンテーションを集め、リストを作成する。
     *
     * @param view the DiagramView
     * @return 集めたプレゼンテーションのリスト
     */
    protected List collectFromView(DiagramView view) {
        // Interfaces that have partners and are not already in the ordered list are appended
        // after it.
        List list = Arrays.asList(view.getSelectedPresentations());
        // orderForLayout returns a new ArrayList, so the addAll below works even though the list
        // from Arrays.asList is fixed-size.
        List presentations = orderForLayout(list);
        List interfaces = collectInterfacePartners(list);
        // Interfaces already in the ordered list are dropped first, so none appears twice.
        interfaces.removeAll(presentations);
        presentations.addAll(interfaces);

        return presentations;
    }

    /**
     * このダイアグラムを自動レイアウトできるかを返す。
     * シーケンス図とアクティビティ図は自動レイアウトできない。
     *
     * @param diagram 対象の図
     * @return 自動レイアウトが可能な場合はtrue。
     */
    protected boolean canAutoLayout(UDiagram diagram) {
        if (diagram.getDiagramType().equals("Sequence Diagram") ||
            diagram.getDiagramType().equals("Activity Diagram")) {
            // The message is shown only on the event dispatch thread; other callers just get
            // false.
            if (SwingUtilities.isEventDispatchThread()) {
                ErrorReporter.showMessage("app", "confirm_auto_layout.message");
            }
            return false;
        }
        return true;
    }

    /**
     * 現在のプレゼンテーションリストから、両端のいずれかが
     * リストに含まれていないリレーションを取り除く。
     *
     * <p>両端がリストに含まれるリレーションと、リレーション以外の
     * プレゼンテーションは保持されます。
     */
    protected void removeDanglingRelations() {
        if (presentations == null) {
            return;
        }
        List presentations1 = new ArrayList();
        for (int i = 0; i < presentations.size(); i++) {
            // Every element is cast to IUPresentation; anything else throws, which execute
            // reports.
            IUPresentation presentation =
                (IUPresentation) presentations.get(i);
            if (presentation instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation relPresentation =
                    (IBinaryRelationPresentation) presentation;
                // Example: for [A, B, R(A→C)] the relation R is dropped because C is absent,
                // giving [A, B].
                if (presentations.contains(
                    relPresentation.getSourcePresentation()) &&
                    presentations.contains(
                        relPresentation.getTargetPresentation())) {
                    presentations1.add(presentation);
                }
            } else {
                presentations1.add(presentation);
            }
        }
        presentations = presentations1;
    }

    /**
     * 自動レイアウト用プレゼンテーションのリストを作成します。
     *
     * <p>フレーム、ポート、コンテナに含まれるプレゼンテーションは除外され、
     * 両端がリストに含まれないリレーションとノートアンカーも除外されます。
     * ノートアンカーはリストの最後に置かれます。</p>
     *
     * @param presentations 順序付けするプレゼンテーションのリスト
     * @return 自動レイアウト用の新しいプレゼンテーションのリスト
     */
    protected List orderForLayout(List presentations) {
        // presentations1 is the result, someViews holds note anchors for the final pass, and
        // noRelViews holds the candidates left after the filters below.
        List presentations1 = new ArrayList();
        List someViews = new ArrayList();
        List noRelViews = new ArrayList();

        for (Object obj : presentations) {
            if (obj instanceof IFramePresentation) {
                continue;
            }

            if (obj instanceof INoteAnchorPresentation) {
                someViews.add(obj);
                continue;
            }

            //現在、ポートはレイアウトに含まれていません
            if (obj instanceof IPortPresentation || PresentationUtil.isFramePresentationClient((IJomtPresentation) obj)
                || obj.getClass() == IRectPresentation.class
                || obj.getClass() == ILinePresentation.class) {
                continue;
            }

            // Presentations inside a container are skipped.
            if (((IJomtPresentation) obj).getContainer() != null) {
                continue;
            }

            noRelViews.add(obj);
        }


        // Non-relation entries keep their relative order; a relation is kept only if both its
        // source and target are among the candidates.
        for (int i = 0; i < noRelViews.size(); i++) {
            if (noRelViews.get(i) instanceof IBinaryRelationPresentation) {

                IBinaryRelationPresentation obj =
                    (IBinaryRelationPresentation) noRelViews.get(i);
                IUPresentation src = obj.getSourcePresentation();
                IUPresentation tgt = obj.getTargetPresentation();
                if (noRelViews.contains(src) && noRelViews.contains(tgt)) {
                    //ダングリングではありません。リストの最後に置きます。
                    presentations1.add(noRelViews.get(i));
                }

            } else {
                presentations1.add(noRelViews.get(i));
            }


        }

        // Note anchors are checked against presentations1, the list after relation filtering, and
        // are appended after all other entries.
        for (int i = 0; i < someViews.size(); i++) {

            INoteAnchorPresentation obj =
                (INoteAnchorPresentation) someViews.get(i);
            IUPresentation src = obj.getSourcePresentation();
            IUPresentation tgt = obj.getTargetPresentation();
            if (presentations1.contains(src) && presentations1.contains(tgt)) {
                //ダングリングではありません。リストの最後に置きます。
                presentations1.add(obj);
            }
        }


        return presentations1;
    }

    /**
     * 引数のプレゼンテーションリストから、partnerを持つインターフェイを集める。
     *
     * @param presentations インターフェイを集めるプレゼンテーションのリスト
     * @return partnerを持つインターフェイのリスト
     */
    protected List collectInterfacePartners(List presentations) {
        // An interface already recorded as a partner of an earlier one is skipped, so of two
        // selected interfaces I1 and I2 that are partners of each other, only I1 is returned.
        // Every element is cast to IUPresentation, and an interface to IClassifierPresentation.
        List partners = new ArrayList();  //引数にあるインターフェイのpartnerを集めたもの
        List interfaces = new ArrayList(); //引数にあるインターフェイ(partnerが存在するもの)を集めたもの

        for (Object obj : presentations) {
            if (StereotypeUtil.isInterface(((IUPresentation) obj).getModel()) && !((IClassifierPresentation) obj).getPartner().isEmpty() && !partners.contains(obj)) {
                interfaces.add(obj);
                partners.addAll(((IClassifierPresentation) obj).getPartner());
            }
        }

        return interfaces;
    }

    /**
     * ERサブタイプリレーションシップのラベルを、スーパーとサブのエンティティの間に配置する。
     */
    public static void updateSubtypeLabels(List presentations) {
        for (Object obj : presentations) {
            if (obj instanceof IERSubtypeRelationshipPresentation) {
                IERSubtypeRelationshipPresentation presentation =
                    (IERSubtypeRelationshipPresentation) obj;
                EREntityPresentation sup =
                    (EREntityPresentation) presentation.getSuperPresentation();
                EREntityPresentation sub =
                    (EREntityPresentation) presentation.getSubPresentation();
                // x is the midpoint of the two entity centres; y is the midpoint between the
                // bottom edge of the super entity and the top edge of the sub entity.
                double x = (sup.getCenterX() + sub.getCenterX()) / 2.0;
                double y =
                    (sup.getLocation().y + sup.getHeight() + sub.getLocation().y) /
                    2.0;
                ILabelPresentation rect = presentation.getRect();
                // Half the label size is subtracted so that the label's centre lands on the
                // midpoint: centres at x 100 and 300 with a 40×20 label, the super entity at y 100
                // with height 50, and the sub entity at y 250 give (180, 190).
                x -= (rect.getWidth() / 2.0);
                y -= (rect.getHeight() / 2.0);
                presentation.updateRectLoc(new Pnt2d(x, y));
                // The relation's points are recomputed after the label rectangle moves.
                presentation.updatePointsForRect();
            }
        }
    }

}
