/*
 * Names the association end nearest the last mouse click on a single selected association, then
 * puts that end's label into selection and edit mode. execute checks the selection and converts
 * the click into model coordinates. It then picks the end with getAssociationEnd, computes the
 * name with getEndName, and writes it through SimpleAssociationEnd inside a transaction. Only
 * after a commit does it call selectEndView and select the end in the application context. An
 * existing name is written back unchanged, and an empty one is replaced by the end type's name
 * with its first letter lowercased.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jviewElement.SelectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import java.awt.Point;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;
import unnamed.DiagramElement;

/**
 * 関連の端点に関連端点名を設定するコマンドです。
 *
 */
public class SetAssociationRoleCommand extends BaseCommand {
    /**
     * コマンドを実行します。
     */
    @Override
    public void execute() {
        try {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null) {
                return;
            }
            Object[] views = view.getSelectedHolders();
            // Exactly one selected holder is required; zero or several return silently.
            if (views.length != 1) {     // 1個だけ選択されている
                return;
            }
            PresentationHolder holder = (PresentationHolder)views[0];
            Object model = null;
            Object edge = null;
            IUPresentation presentation = holder.getPresentation();
            if (!(presentation instanceof IBinaryRelationPresentation)) {
                return;
            }
            IBinaryRelationPresentation presentation2 
                    = (IBinaryRelationPresentation)presentation;
            // モデルが関連の場合のみ対象
            UModelElement u = presentation2.getModel();
            // Binary relation presentations whose model is not a UAssociation are ignored.
            if (!(u instanceof UAssociation)) {   
                return;
            }
            UAssociation association = ((UAssociation)u);
            // 関連に付随するテキストノードの選択を解除
            JomtUtilities.unselectedRelatedTextNode(view, presentation2);
            // 最後にクリックされた位置
            Point last = getMousePoint();
            Pnt2d mPoint = null;
            // With no recorded click, mPoint stays null and is passed as null to
            // getAssociationEnd, which decides the end from there.
            if (last != null) {
				// The screen click is turned into model coordinates by the view's converter.
				CoordinateConverter converter = view.getCoordinateConverter();
				double mx = converter.toModelX(last.x);
				double my = converter.toModelY(last.y);
                mPoint = new Pnt2d(mx, my);
            }
            // Outer points are preferred, and the full point list is used only when the
            // presentation returns null for them.
            Pnt2d[] points = presentation2.getOuterPoints();
            if (points == null) {
                points = presentation2.getAllPoints();
            }
            UAssociationEnd assocEnd = getAssociationEnd(
                    association, mPoint, points);
            EntityStore doc = AppContext.projectManager.getCurrentProject().doc; 
            SimpleAssociationEnd simple 
                = new SimpleAssociationEnd(doc, assocEnd);
            // The name is computed before the transaction opens, so the only write inside it is
            // setName.
            String role = getEndName(assocEnd);
            try {
                doc.beginTransaction();

                // 端点名を設定します
                simple.setName(role);
                doc.commitTransaction();
                // Selection happens only after a successful commit; if the transaction fails,
                // nothing is selected.
                selectEndView(assocEnd);
                AppContext.applicationContext.selectElement(assocEnd); 
            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                doc.abortTransaction();
            } catch (Exception e) {
                doc.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * 取得した点に最も近い関連端点を応答します。
     * @param association 関連
     * @param mPoint   クリック座標
     * @param points 関連の点列
     * @return 関連端点 UAssociationEnd
     */
    protected UAssociationEnd getAssociationEnd(
        UAssociation association,
        Pnt2d mPoint,
        Pnt2d[] points) {

        // Delegates the choice of end to JomtUtilities; subclasses can override this to choose
        // differently.
        return JomtUtilities.getAssociationEnd(association, mPoint, points);
    }

    /**
     * 端点名を応答します。   
     * 
     * @param assocEnd 関連端点
     * @return 端点名
     */
    private String getEndName(UAssociationEnd assocEnd) {
        // A null end yields an empty name.
        if (assocEnd == null) {
            return "";
        }
        String end = assocEnd.getNameString();
        // A non-empty existing name is returned as-is, so running the command again keeps a name
        // the user already set.
        if ("".equals(end)) {
            // 端点の型の名前から端点名を作る
            UClassifier clazz = assocEnd.getType();
            if (clazz == null) {
                return "";
            }
            String name = clazz.getNameString();
            if ("".equals(name)) {
                return "";
            }
            // 端点名は型の名前の頭文字を小文字にしたもの
            StringBuffer buffer = new StringBuffer();
            buffer.append(Character.toString(
                Character.toLowerCase(name.charAt(0))));
            buffer.append(name.substring(1));
            return buffer.toString();
        } 
        return end;
    }
    
    /**
     * 選択されている先頭の要素が PresentationHolder ならそれを返し、
     * そうでなければ null を返します。
     */
    protected Object getSelectedElement() {
        // Assumes a current diagram view exists; the first selected entry counts only if it is a
        // PresentationHolder.
        Object[] selecteds = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
        if ((selecteds == null) || (selecteds.length == 0)) {
            return null;
        }
        if (!(selecteds[0] instanceof PresentationHolder)) {
            return null;
        }
        return selecteds[0];
    }

    /**
     * 選択している端点名テキストを表すViewを選択状態にする。
     * @param element UAssociationEnd
     */
    private void selectEndView(UAssociationEnd element) {
        // This is the still-selected association holder, and it is used to match labels that
        // belong to that edge.
        Object selected = getSelectedElement();
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        List draws = view.getCanvas().getElements();
        for (int i = 0; i < draws.size(); i++) {
            Object obj = draws.get(i);
            // Only drawn elements carrying flag 64 are examined; the rest are passed over.
            if (((DiagramElement) obj).hasFlag(64)) {
                if (!(obj instanceof SelectableElement)) {
                    continue;
                }
                // 親要素が保持している holder
                PresentationHolder drawHolder 
                        = (PresentationHolder)
                            ((SelectableElement)obj).getParentElement().getHolder();
                if (((DiagramElement) obj).getHolder() 
                        == null) {
                    continue;
                }
                // The label's own holder element must be the very end that was just named.
                UElement mElement = ((PresentationHolder) ((DiagramElement) obj).getHolder()).getElement();
                if (obj instanceof SelectableElement) {
                    // Matching is by reference: the parent holder must be the same object as the
                    // selected holder.
                    if (drawHolder == (PresentationHolder) selected) {
                        if (mElement instanceof UAssociationEnd) {
                            if ((UAssociationEnd) mElement == element) {
                                SelectableElement le = (SelectableElement) obj;
                                if (le.isSelectable()) {
                                    // The first selectable match is selected and put into edit
                                    // mode, and the loop stops there. If nothing matches, no label
                                    // is selected, but the view is still refreshed.
                                    le.setSelected(true);
                                    le.setEditing(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        view.refresh();
    }
}
