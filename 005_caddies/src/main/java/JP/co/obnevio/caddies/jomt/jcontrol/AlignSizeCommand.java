/*
 * Base class for the commands that make selected diagram elements the same size. execute first
 * checks that a project store and an editable, unrestricted current diagram exist. It then filters
 * the selection with selectAlignable and calls the subclass's alignPresentations inside one store
 * transaction, which is aborted on any exception. maxHeight, maxWidth and hasFixedSize serve the
 * subclasses, while getContainerRect and getContainerLabel let the filter drop elements whose
 * container is also selected. Exceptions are logged and shown through ErrorReporter rather than
 * thrown to the caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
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
 * <p>
 * サイズ変更コマンドの抽象クラス。
 * </p>
 * 
 */
public abstract class AlignSizeCommand extends BaseCommand {
    private static final Logger logger = LoggerFactory.getLogger(AlignSizeCommand.class);

    /**
     * Command を実行します。<p>
     *
     */
    @Override
    public void execute() {
        try {
            // If there is no current project, this line throws, and the outer catch logs and
            // reports the exception.
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;
            if (store == null) {
                // ストアがない場合はなにもせずに戻る
                return;
            }
            final DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null) {
                // ダイアグラムがない場合はなにもせずに戻る
                return;
            }
            UDiagram diagram = view.getDiagram();
            // Restricted diagrams get the same confirmation message as a selection with nothing
            // alignable, while read-only diagrams below return without any message.
            if (ModelKindUtil.isRestrictedDiagram(diagram)) {
                showConfirmMessage();
                return;
            }
            //readOnly
            if (diagram.isReadOnly()) {
                //do nothing
                return;
            }
            // プレゼンテーションを取得
            UPresentation[] ptns = view.getSelectedPresentations();
            // An empty or absent selection returns without showing anything.
            if (ptns == null || ptns.length == 0) {
                return;
            }

            // 整列させるプレゼンテーションを選択
            Collection validPtns = selectAlignable(ptns);
            // An empty filtered result shows the confirmation message instead of opening a
            // transaction; this includes a list emptied by the mixed-kind check in
            // selectAlignable.
            if (!isNonEmpty(validPtns)) {
                showConfirmMessage();
                return;
            }
            // 整列処理
            try {
                // All size changes from alignPresentations share this single transaction, so a
                // failure part way through leads to abortTransaction for the whole batch.
                store.beginTransaction();
                alignPresentations(validPtns);
                store.commitTransaction();
            } catch (BadTransactionException ex) {
                logger.error("error has occurred.", ex);
                ErrorReporter.showException(ex);
                store.abortTransaction();
            } catch (Exception ex) {
                store.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            logger.error("error has occurred.", ex);
            ErrorReporter.showException(ex);
        }
    }

    /**
     * サイズ合わせを行う。
     * @param ptns 対象Presentation。
     */
    protected abstract void alignPresentations(Collection ptns);

    /**
     * プレゼンテーションの一番高い高さを返す。<p>
     *
     * @param ptns プレゼンテーション
     * @return 一番高い高さ
     */
    protected double maxHeight(Collection ptns) {
        // Starts at 0, so an input with no IRectPresentation returns 0; height is read from
        // getRect, while maxWidth reads getWidth directly.
        double max = 0;
        for (Iterator itr = ptns.iterator(); itr.hasNext();) {
            Object obj = itr.next();
            if (obj instanceof IRectPresentation) {
                double height = ((IRectPresentation) obj).getRect().getHeight();
                max = Math.max(max, height);
            }
        }
        return max;
    }

    /**
     * プレゼンテーションの一番大きい幅を返す。<p>
     *
     * @param ptns プレゼンテーション
     * @return 一番大きい幅
     */
    protected double maxWidth(Collection ptns) {
        // Same scan as maxHeight over getWidth; for example, widths 30, 55 and 40 give 55.
        double max = 0;
        for (Iterator itr = ptns.iterator(); itr.hasNext();) {
            Object obj = itr.next();
            if (obj instanceof IRectPresentation) {
                double width = ((IRectPresentation) obj).getWidth();
                max = Math.max(max, width);
            }
        }
        return max;
    }

    /**
     * 整列可能なプレゼンテーションを選択する。<p>
     *
     * @param ptns 選択されたプレゼンテーション
     * 
     * @return 整列可能なプレゼンテーションの集合
     */
    protected Collection selectAlignable(IUPresentation[] ptns) {
        Collection validPtns = new ArrayList();
        List exclusions = new ArrayList();
        for (int i = 0; i < ptns.length; ++i) {
            // Pins and classifier roles are rejected before any other test.
            if (ptns[i] instanceof IPinPresentation) {
                continue;
            }
            if (ptns[i] instanceof IClassifierRolePresentation) {
                continue;
            }
            // By Java operator precedence this reads as: a classifier that is not a component, not
            // a node and not an interface shown as an icon; or an action state; or an object. A
            // component is still accepted by its own branch below, while nodes and icon interfaces
            // are added only if a later branch matches them.
            if (ptns[i] instanceof IClassifierPresentation
                && !(ptns[i] instanceof IComponentPresentation)
                && !(ptns[i] instanceof INodePresentation)
                && !((IClassifierPresentation) ptns[i]).isInterfaceAndInIconStatus()
                || ptns[i] instanceof IActionStatePresentation
                || ptns[i] instanceof IObjectPresentation) {
                validPtns.add(ptns[i]);
            } else if (ptns[i] instanceof IObjectClassPresentation) {
                IObjectClassPresentation ptn = (IObjectClassPresentation) ptns[i];
                validPtns.add(ptns[i]);
            } else if (ptns[i] instanceof IObjectFlowStatePresentation) {
                IObjectFlowStatePresentation ptn = (IObjectFlowStatePresentation) ptns[i];
                validPtns.add(ptns[i]);
            } else if (ptns[i] instanceof ISubactivityStatePresentation) {
                validPtns.add(ptns[i]);
            } else if (ptns[i] instanceof IStatePresentation
                && !(ptns[i] instanceof IFinalStatePresentation)) {
                validPtns.add(ptns[i]);
            } else if (ptns[i] instanceof IComponentPresentation) {
                validPtns.add(ptns[i]);
            } else if (ptns[i] instanceof IPartPresentation) {
                validPtns.add(ptns[i]);
            } else if (ptns[i] instanceof INotePresentation) {
                validPtns.add(ptns[i]);
            }
        }

        // The first accepted item, in selection order, decides what may be mixed. After a state,
        // only notes and states may follow; after a classifier or part, only notes, classifiers
        // and parts. Any other item empties the whole list, and when the first item is neither
        // kind no mix check is made.
        if (!validPtns.isEmpty()) {
            Iterator iterator = validPtns.iterator();
            Object first = iterator.next();
            if (first instanceof IStatePresentation) {
                getContainerLabel((IStatePresentation) first);
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof INotePresentation
                        || obj instanceof IStatePresentation) {
                        continue;
                    } else {
                        // Note と StateVertex だけでない場合は処理を行わない
                        validPtns.clear();
                        break;
                    }
                }
            } else if (first instanceof IClassifierPresentation || first instanceof IPartPresentation) {
                getContainerRect(first);
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof INotePresentation
                            || obj instanceof IClassifierPresentation
                            || obj instanceof IPartPresentation) {
                        continue;
                    } else {
                        // Note と Classifier だけでない場合は処理を行わない
                        validPtns.clear();
                        break;
                    }
                }
            }
        }

        // コンテナーも選択されているものをリストから取り除く
        for (Iterator iterator = validPtns.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (obj instanceof IStatePresentation) {
                IStatePresentation ptn = (IStatePresentation) obj;
                ILabelPresentation container = getContainerLabel(ptn);
                if (validPtns.contains(container)) {
                    exclusions.add(obj);
                }
            } else if (obj instanceof IRectPresentation) {
                // For rect items other than classifiers and parts, getContainerRect returns null,
                // which the list never holds, so those items are kept.
                Object container = getContainerRect(obj);
                if (validPtns.contains(container)) {
                    exclusions.add(obj);
                }
            }
        }
        // Removal happens after the scan so that validPtns is not changed while its iterator is in
        // use.
        validPtns.removeAll(exclusions);
        return validPtns;
    }


    /**
     * Returns the container only for classifier and part presentations; any other item, or one
     * without a container, yields null.
     */
    private IRectPresentation getContainerRect(Object item) {
        IRectPresentation container = null;
        if (item instanceof IClassifierPresentation || item instanceof IPartPresentation) {
            IRectPresentation cnt = ((IJomtPresentation) item).getContainer();
            if (cnt != null) {
                container = cnt;
            }
        }
        return container;
    }
    /**
     * {@link IStatePresentation} の Container を返す。<p>
     * 
     * Container が {@link UCompositeState} でかつ Region の場合は
     * Region を含む {@link UCompositeState} を返す。
     * 
     * @param targetPtn 対象のプレゼンテーション
     * 
     * @return 対象のIPRESENTATIONの Container
     */
    ILabelPresentation getContainerLabel(IStatePresentation targetPtn) {
        // When the direct container is a composite state acting as a region, the lookup moves up
        // one level, so a state inside a region is matched against the composite state that owns
        // the region.
        UStateVertex container =
            targetPtn.getStateVertex().getContainer();
        if (container instanceof UCompositeState
            && RegionUtil.isRegion((UCompositeState) container)) {
            container = container.getContainer();
        }
        List ptns = container.getPresentations();
        // A container with no presentations yields null, which keeps the state in the list;
        // otherwise its first presentation is used.
        if (ptns.size() == 0) {
            return null;
        }
        return (ILabelPresentation) ptns.get(0);
    }

    /**
     * 引数のIPRESENTATIONがsize固定の場合にtrueを返す。
     * 
     * @param ptn size固定か否かを調べるプレゼンテーション
     * 
     * @return size固定の場合は true
     */
    protected boolean hasFixedSize(IUPresentation ptn) {
        // Only action states can be fixed size, and only when their stereotype has a
        // StereotypeInfo marked fixed size; a stereotype with no info counts as not fixed.
        if (ptn instanceof IActionStatePresentation) {
            final IActionStatePresentation actionState = (IActionStatePresentation) ptn;
            final StereotypeInfo stereoTypeInfo = StereotypeInfo.find(actionState.getStereotype());
            return stereoTypeInfo != null && stereoTypeInfo.isFixedSize();
        }
        return false;
    }

    protected boolean isNonEmpty(Collection ptns) {
        // A null collection counts as empty.
        if (ptns == null) {
            return false;
        }
        return ptns.size() > 0;
    }

    protected void showConfirmMessage() {
        // Shown for restricted diagrams and for selections left with nothing alignable.
        ErrorReporter.showMessage("app",
                                 "confirm_adjust_size.message");
    }

}
