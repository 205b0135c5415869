/*
 * Gives the width and height alignment commands their shared flow. execute checks that a project
 * document, an active diagram view, an unrestricted writable diagram and a selection all exist,
 * filters the selection, and runs the subclass's alignElements inside one transaction on the
 * project's entity store. filterPresentations drops shapes that cannot be resized, rejects mixed
 * selections, and removes children whose parent shape is also selected. The max width and max
 * height helpers give subclasses their target size, and hasFixedSizeStereotype tells them when to
 * keep the aspect ratio.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RegionUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jutil.StereotypeInfo;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * サイズをそろえるコマンドです。
 */
public abstract class AlignSizeCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(AlignSizeCommand.class);
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // Any exception that escapes the checks or the transaction block is logged and shown to
        // the user by the outer catch, so execute itself never throws.
        try {
            // モデルエレメントが存在しているかどうか
            EntityStore es = AppContext.projectManager.getCurrentProject().doc;
            // With no open document there is nothing to change, so the command returns without a
            // message.
            if (es == null) {
                return;
            }

            // アクティブなダイアグラムを取得
            DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
            if (dv == null) {
                return;
            }
            UDiagram diagram = dv.getDiagram();
            // A restricted diagram shows the cannot-adjust message instead of changing anything,
            // whereas a read-only diagram below returns silently.
            if (ModelKindUtil.isRestrictedDiagram(diagram)) {
                showConfirmMessage();
                return;
            }

            // 読み込み専用の場合には処理させない
            if (diagram.isReadOnly()) {
                return;
            }

            //　選択要素を取得
            UPresentation[] pss = dv.getSelectedPresentations();
            // A missing or empty selection returns without a message and without changes.
            if (pss == null || pss.length == 0) {
                return;
            }
            // 必要なpresentationをフィルタリング
            Collection list = filterPresentations(pss);
            // 要素が最低1要素存在していればそろえ作業を始める。
            // 要素なければ処理させない
            if (!hasElements(list)) {
                // The same message appears when filtering leaves nothing, which includes a mixed
                // selection that was rejected as a whole.
                showConfirmMessage();
                return;
            }

            try {
                // Begin and commit bracket the whole alignment, so all the size changes of one
                // command form a single transaction.
                es.beginTransaction();
                alignElements(list);
                es.commitTransaction();
            } catch (BadTransactionException bte) {
                // A transaction failure is logged, reported and aborted here, so it never reaches
                // the outer catch.
                logger.error("error has occurred.", bte);
                ErrorReporter.showException(bte);
                es.abortTransaction();
            } catch (Exception exception) {
                // Any other exception aborts the transaction first and is then rethrown, so the
                // outer catch logs and reports it.
                es.abortTransaction();
                throw exception;
            }
        } catch (Exception ex) {
            logger.error("error has occurred.", ex);
            //システムエラーダイアログ
            ErrorReporter.showException(ex);
        }
    }


    /**
     * 選択されている要素群を揃えるアルゴリズムです。
     * 具体的なアルゴリズムは具象クラスで実装します。
     * @param list 揃える要素群のコレクション
     */
    protected abstract void alignElements(Collection list);

    /**
     * 選択されている要素群の中で、一番高さの高い要素の高さを返します。
     * @param list 最大の高さを持つ要素を含む要素群のコレクション
     * @return 一番高さのある要素の高さ(double)
     */
    protected double getMaxHeight(Collection list) {
        // Starts at 0, so a collection without rectangle shapes yields 0. Elements that are not
        // rectangle shapes are ignored.
        double h = 0;
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            Object elem = itr.next();
            if (elem instanceof IRectPresentation) {
                IRectPresentation pre = (IRectPresentation) elem;
                h = Math.max(h, pre.getHeight());
            }
        }
        return h;
    }

    /**
     * 選択されている要素群の中で、一番幅の広い要素の幅を返します。
     * @param list 最大の幅を持つ要素を含む要素群のコレクション
     * @return 一番幅のある要素の幅(double)
     */
    protected double getMaxWidth(Collection list) {
        // Works like getMaxHeight on widths. With widths 80 and 120 it returns 120, and with no
        // rectangle shapes it returns 0.
        double w = 0;
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            Object elem = itr.next();
            if (elem instanceof IRectPresentation) {
                IRectPresentation pre = (IRectPresentation) elem;
                w = Math.max(w, pre.getWidth());
            }
        }
        return w;
    }

    /**
     * 選択されている要素群を、サイズ揃え処理に適した形でフィルタリングします。
     * 選択されたUPresentationの中からピン、インターフェースをアイコン表示しているクラス、
     * 終了状態などは排除します。<br>
     * 先頭の要素がステートの場合はノートとステート以外、クラスやパーツの場合はノートとクラス、
     * パーツ以外の要素が含まれていると、何も返しません。また、親ステートのラベルや
     * コンテナーが一緒に選択されている要素は排除します。
     *
     * @param pres サイズ揃え対象となる可能性のあるUPresentationの配列
     * @return サイズ揃えが可能なIJomtPresentationのコレクション
     */
    protected Collection filterPresentations(IUPresentation[] pres) {
        // ret keeps the accepted shapes in selection order. remove collects the nested shapes to
        // drop, and they are removed only after the last loop has finished iterating over ret.
        Collection ret = new ArrayList();
        List remove = new ArrayList();
        for (int i = 0; i < pres.length; i++) {
            // ピンは対象外
            if (!(pres[i] instanceof IPinPresentation)) {
                // Classifiers are accepted here unless they are components, nodes or interfaces
                // shown as icons. Action states are always accepted here.
                if ((pres[i] instanceof IClassifierPresentation &&
                      !(pres[i] instanceof IComponentPresentation) &&
                      !(pres[i] instanceof INodePresentation) &&
                      !((IClassifierPresentation) pres[i]).isInterfaceAndInIconStatus())
                      || pres[i] instanceof IActionStatePresentation) {
                    ret.add(pres[i]);
                } else if (pres[i] instanceof IObjectClassPresentation) {
                    IObjectClassPresentation opre = (IObjectClassPresentation) pres[i];
                    // Object shapes are kept only when their notation type is 0, and other
                    // notation types are left out. Object flow states below follow the same rule.
                    if (opre.getNotationType() == 0) {
                        ret.add(pres[i]);
                    }
                } else if (pres[i] instanceof IObjectFlowStatePresentation) {
                    IObjectFlowStatePresentation sPre =
                            (IObjectFlowStatePresentation) pres[i];
                    if (sPre.getNotationType() == 0) {
                        ret.add(pres[i]);
                    }
                } else if (pres[i] instanceof ISubactivityStatePresentation) {
                    ret.add(pres[i]);
                // 終了状態はサイズ変更させない
                } else if (pres[i] instanceof IStatePresentation &&
                    !(pres[i] instanceof IFinalStatePresentation)) {
                    ret.add(pres[i]);
                } else if (pres[i] instanceof IComponentPresentation) {
                    ret.add(pres[i]);
                } else if (pres[i] instanceof IPartPresentation) {
                    ret.add(pres[i]);
                } else if (pres[i] instanceof INotePresentation) {
                    ret.add(pres[i]);
                }
            }
        }
        // 先頭要素と種類の異なる要素が含まれている場合はサイズ揃えしない
        if (!ret.isEmpty()) {
            // The first accepted element decides which kinds may follow. After a state, only
            // states and notes are allowed; after a classifier or part, only classifiers, parts
            // and notes. A single other element empties the whole result. A first element of any
            // other kind, such as a note, imposes no restriction.
            Iterator itr = ret.iterator();
            Object po = itr.next();
            if (po instanceof IStatePresentation) {
                IStatePresentation first = (IStatePresentation) po;
                findStateLabel(first);
                while (itr.hasNext()) {
                    Object pp = itr.next();
                    if (!(pp instanceof INotePresentation)) {
                        // ステート以外の要素が選択されている場合はサイズ揃えしない
                        if (!(pp instanceof IStatePresentation)) {
                            ret.clear();
                            break;
                        }
                    }
                }
            } else if (po instanceof IClassifierPresentation ||
                       po instanceof IPartPresentation) {
                findContainerRect(po);
                while (itr.hasNext()) {
                    Object pp = itr.next();
                    if (!(pp instanceof INotePresentation)) {
                        if (!(pp instanceof IClassifierPresentation) &&
                              !(pp instanceof IPartPresentation)) {
                            ret.clear();
                            break;
                        }
                    }
                }
            }
        }

        // フィルタリングされた選択要素群に関して、ステートの場合、
        // 選択中親ステートのラベルに含まれている要素は排除して、
        // リストを返す。
        for (Iterator itr = ret.iterator(); itr.hasNext();) {
            // Nested shapes are dropped when their parent is also selected: a state whose parent
            // state's label is in the result, or a rectangle whose container shape is in the
            // result. Because the state test comes first, a state is never checked by container.
            Object op = itr.next();
            if (op instanceof IStatePresentation) {
                IStatePresentation spres = (IStatePresentation) op;
                ILabelPresentation plabel = findStateLabel(spres);
                if (ret.contains(plabel)) {
                    remove.add(op);
                }
            } else if (op instanceof IRectPresentation) {
                IRectPresentation rpres = (IRectPresentation) op;
                IRectPresentation crc = findContainerRect(rpres);
                if (ret.contains(crc)) {
                    remove.add(op);
                }
            }
        }
        // The collected nested shapes are removed in one step after iterating over ret.
        ret.removeAll(remove);
        return ret;
    }

    /**
     * 指定された要素を含む、コンポーネント、コラボレーション、ノードなどのコンテナー領域を返します。
     *
     * @param po 指定された要素
     * @return コンテナー領域
     */
    private IRectPresentation findContainerRect(Object po) {
        // Only classifiers and parts have their container looked up. For anything else, and when
        // there is no container, null is returned, and contains never matches it because ret holds
        // no null entries.
        IRectPresentation ret = null;
        if (po instanceof IClassifierPresentation ||
            po instanceof IPartPresentation) {
            IJomtPresentation npres = (IJomtPresentation) po;
            IRectPresentation rect = npres.getContainer();
            if (rect == null) {
                ret = null;
            } else{
                ret = rect;
            }
        }


        return ret;
    }

    /**
     *指定されたステートを含む親ステートのラベルを返します.
     *
     * @param sp　指定されたIStatePresentation
     * @return 親ステートのラベル。存在しない場合はnull
     */
    ILabelPresentation findStateLabel(IStatePresentation sp) {
        // If the direct container is a composite state that is a region, the lookup climbs one
        // more level, so the label of the state that owns the region is returned. The first
        // presentation of that container is taken as its label, and a container without
        // presentations yields null.
        UStateVertex vertex = sp.getStateVertex();
        UStateVertex parent = vertex.getContainer();
        if (parent instanceof UCompositeState && RegionUtil.isRegion((UCompositeState) parent)) {
            parent = parent.getContainer();
        }
        List partitonPreses = parent.getPresentations();
        if (partitonPreses.size() == 0) return null;
        return (ILabelPresentation) partitonPreses.get(0);
    }

    /**
     *指定されたstateVertexのステレオタイプは固定値かどうかをチェックします。
     *
     * @param presentaion 指定されたstateVertex
     * @return ステレオタイプは固定値の場合、trueを返します、そうじゃない場合はfalseを返します。
     */

    protected boolean hasFixedSizeStereotype(IUPresentation presentaion) {
        // Only action states can count as fixed size. The result is true when their stereotype is
        // found by StereotypeInfo and marked fixed size, and every other shape returns false.
        if (presentaion instanceof IActionStatePresentation) {
            StereotypeInfo info = StereotypeInfo.find(
                ((IActionStatePresentation) presentaion).getStereotype());
            if (info != null && info.isFixedSize()) return true;
        }
        return false;
    }

    /**
     * コレクションがnullもしくは空の場合、falseを返します。
     *
     * @param list 要素のCollection
     * @return 要素が存在するとtrue、それ以外はfalse。
     */
    protected boolean hasElements(Collection list) {
        // A null collection is treated like an empty one.
        return list == null ? false : list.size() > 0;
    }

    /**
     * サイズ揃えができない場合の確認メッセージを表示する
     */
    protected void showConfirmMessage(){
        // The message is looked up under the key confirm_adjust_size.message in the app resource
        // group.
        ErrorReporter.showMessage("app", "confirm_adjust_size.message");
    }
}
