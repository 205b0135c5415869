/*
 * Creates sequence diagram elements for a public editing API. Each creation method checks its
 * arguments, takes the current diagram through prepareDiagram, builds an internal presentation
 * with location, size and depth, and hands it to a create command that is told not to open its own
 * transaction. Command failures are rethrown as InvalidEditingException with a key such as
 * "badTransaction" or "hasException". Geometry helpers turn rectangles and selections into covered
 * lifelines, covered elements and the innermost enclosing combined-fragment operand. Operand
 * methods move selected messages and fragments into operands, grow the combined fragment and let
 * its enclosing fragment update, and results return to callers as API presentations through
 * ApiElementConverter.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierRoleCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateCombinedFragmentCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateCreateMessageCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateDestroyMessageCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInteractionUseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMessageCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateReturnMessageCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSequenceDiagramFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateStateInvariantCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateTerminationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.PresentationInitializer;
import JP.co.obnevio.caddies.jomt.jcontrol.ResizeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SetEnclosingCombinedFragmentsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import com.fenralia.jude.api.inf.editor.SequenceDiagramEditor;
import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.model.ICombinedFragment;
import com.fenralia.jude.api.inf.model.IInteractionOperand;
import com.fenralia.jude.api.inf.model.ILifeline;
import com.fenralia.jude.api.inf.model.IMessage;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.ISequenceDiagram;
import com.fenralia.jude.api.inf.presentation.ILinkPresentation;
import com.fenralia.jude.api.inf.presentation.INodePresentation;
import com.fenralia.jude.api.inf.presentation.IPresentation;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * シーケンス図を編集するためのエディタ。
 */
public class SequenceDiagramEditorImpl extends AbstractDiagramEditor implements SequenceDiagramEditor {
    /**
     * Used by the generic catch branches of most creation methods to log the underlying exception
     * before it is wrapped. createSequenceDiagram and createLifeline wrap without logging, so
     * their causes survive only as the exception message.
     */
    private static final Logger logger = LoggerFactory.getLogger(SequenceDiagramEditorImpl.class);

    /**
     * ダイアグラムを作成する。
     *
     * @param aParent ダイアグラムを含むメインモデル
     * @param aName   ダイアグラムのNameで、Stringである。nullの場合ダメ。
     * @return ダイアグラムのapiElementを返す
     *
     * @throws InvalidEditingException
     *             <ul>
     *             <li>引数がnullの場合</li>
     *             <li>親モデルがシーケンス図を包含できない場合</li>
     *             </ul>
     */
    @Override
    public ISequenceDiagram createSequenceDiagram(INamedElement aParent, String aName) throws InvalidEditingException {
         // Null arguments are rejected before any other check, so the name and element validators,
         // the editability check and the owner check that follow are only reached with both values
         // present. Each of them throws before any command is built or the model is touched.
         if (aParent == null || aName == null) {
              throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
          }

          validateName(aName);
          validateElement(aParent);

          checkEditable(aParent);

          // Reached only after the name, element and editability checks pass; a parent that cannot
          // hold a sequence diagram is reported as "invalidOwner" rather than as the generic
          // parameter error.
          if (!isValidOwner(aParent)) {
              throw new InvalidEditingException("invalidOwner", "Owner is invalid.");
          }

          // The parent is handed to the command as its underlying model element through an
          // ElementAdapter cast made inside the try below, so a parent that is not an adapter
          // comes back as "hasException".
          CreateSequenceDiagramFromPrjCommand command = new CreateSequenceDiagramFromPrjCommand();
          JomtEntityStore store = ProjectManager.getInstance().getCurrentStore();

          // Commandを実行して、sequenceDiagramを作成。
          try {
                // フラグの設定
                command.setOpenDiagram(false);
                // command引数にparentのModelElementを入れる。
                command.setParent(((ElementAdapter) aParent).getUModelElement());
                // sequenceDiagramの名前を設定する。
                command.setArgument(aName);

                // The command runs inside the caller's transaction instead of opening one; when no
                // transaction is active, its BadTransactionException is mapped to "badTransaction"
                // below.
                command.setUseTransaction(false);
                command.execute();
          } catch (IllegalModelTypeException e) {
                // The catch order matters: the two specific exceptions get their own keys, and
                // anything else, including a failed cast, falls to the last branch and is reported
                // as "hasException" with the original message, which may be null.
                throw new InvalidEditingException("illegalModelType", "Please check the model type.");
        } catch (BadTransactionException e) {
            throw new InvalidEditingException("badTransaction", "Transaction should be set.");
        } catch (Exception e) {
            throw new InvalidEditingException("hasException", e.getMessage());
        }

          // 作成された図形を取得する。
           UDiagram uClassDiagram = command.getCreatedDiagram();
            // The created diagram is converted to its API wrapper and becomes the editor's current
            // diagram, so later calls that go through prepareDiagram, such as createLifeline, act
            // on it without the caller selecting it first.
            ISequenceDiagram apiSequenceDiagram = (ISequenceDiagram) ApiElementConverter.getInstance().toApiElement(
                    uClassDiagram);
           setDiagram(apiSequenceDiagram); // 現在作成されたシーケンス図をcurrent
                           // contextに設定する。
           return apiSequenceDiagram;
    }

    /**
     * シーケンス図にライフラインを作成する。
     *
     * @param aLname
     *            ライフラインのModelElementのNameで、Stringである、nullの場合ダメ。
     * @param aXLocation
     *            ライフラインのx軸、double型である
     * @return　INodePresentationにキャストされたライフラインのPresentationを返す
     */
    @Override
    public INodePresentation createLifeline(String aLname, double aXLocation) throws InvalidEditingException {
        // Only the name is checked here. The x coordinate is taken as given while the head is
        // always placed at y 30, so a lifeline created at x 120 starts at (120, 30).
        if (aLname == null) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

        // Fails before anything is built when there is no current diagram, when it is not a
        // sequence diagram, or when it cannot be edited.
        UDiagram uDiagram = prepareDiagram();

        IClassifierRolePresentation presentation = new ClassifierRolePresentation();
        presentation.setLocation(new Pnt2d(aXLocation, 30d));
        PresentationInitializer.initialize(presentation);
        // Depth is set one below the smallest depth on the diagram, so the new lifeline gets a
        // value no existing presentation has; fragments, interaction uses, state invariants and
        // messages created here follow the same rule.
        presentation.setDepth(PresentationUtil.getMinDepth(uDiagram) - 1);
        presentation.setLifelineLength(SequenceDiagramUtil.getDefaultLifelineLength(uDiagram));

        ArrayList<Object> newPresentations = new ArrayList<Object>();
        CreateClassifierRoleCommand command = new CreateClassifierRoleCommand();
        // Commandを実行して、lifelineを作成。
        try {
            command.setDiagram(uDiagram);
            command.setUseTransaction(false);
            // ModelElementのNameを設定する
            command.setArgument(aLname);

            command.setCreatedPresentations(newPresentations);
            command.setPresentation(presentation);
            // Enclosing fragments are the combined fragments and interaction uses whose horizontal
            // span strictly contains the new lifeline's center. For example, a fragment from x 100
            // to 300 encloses a lifeline centered at 150 but not one centered exactly at 300.
            command.setEnclosingFragments(findFragmentsCrossingX(uDiagram, presentation.getCenterX()));
            // 作成。
            command.execute();
        } catch (BadTransactionException e) {
            throw new InvalidEditingException("badTransaction", "Transaction should be set.");
        } catch (Exception e) {
            throw new InvalidEditingException("hasException", e.getMessage());
        }
        // 作成されたLifelineのPresentationを取得する
        return (INodePresentation) ApiElementConverter.getInstance().toApiPresentation(presentation);
    }

    /**
     * 現在のアクティブダイアグラムがシーケンス図の場合取得される。
     *
     */
    private UDiagram prepareDiagram() throws InvalidEditingException {
        // Every method here that adds to an existing diagram reaches this, directly or through a
        // helper, so they all act on the editor's current diagram. The checks run as presence,
        // then the underlying diagram's type, then editability, and the first one that fails
        // throws.
        validateCurrentDiagram();
        UDiagram uDiagram = (UDiagram) ((ElementAdapter)getDiagram()).getUmlElement();
        validateDiagramType(uDiagram);
        checkEditable(getDiagram());
        return uDiagram;
    }

    // transactionが動いているかどうか
    private void checkTransaction() throws InvalidEditingException {
        // Throws "badTransaction" unless the current store is in a transaction. It is called by
        // the selection-based createCombinedFragment, by getCombinedFragmentPresentation and by
        // the lifeline-based createInteractionUse; the other creation paths leave this to the
        // command, which raises BadTransactionException.
        ProjectManager projectMgr = ProjectManager.getInstance();
        JomtEntityStore store = projectMgr.getCurrentStore();
        if (!store.isInTransaction()) {
            throw new InvalidEditingException("badTransaction", "Transaction should be set.");
        }
    }

    /**
     * Shared check for both createInteractionUse overloads. A null name or argument gives
     * "parameterError" and an empty name gives "noNameError", after which the current diagram is
     * resolved. A referenced diagram may be null, but it must not be the current diagram, so an
     * interaction use cannot refer to the diagram it is drawn on.
     */
    private UDiagram checkInteractionUseTarget(String aName, String
                    anArgument, ISequenceDiagram aSequenceDiagram ) throws InvalidEditingException {
            if (aName == null || anArgument == null) {
                throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }
            if (aName.equals("")) {
                throw new InvalidEditingException("noNameError",
                        "Name of the element should be input.");
            }

            UDiagram uDiagram = prepareDiagram();

            if (aSequenceDiagram != null) {
                if (((ElementAdapter) aSequenceDiagram).getUmlElement() == uDiagram) {
                    throw new InvalidEditingException("sameDiagramError",
                            "A SubmachineState cannot be created on the same diagram.");
                }
            }

            return uDiagram;
        }

    /**
     * Diagram type string this editor reports through the inherited hook.
     */
    @Override
    protected String getDiagramType() {
            return "Sequence Diagram";
    }


    /**
    * シーケンス図にコンバインドフラグメントを作成する。
    *
    * @param aName
    *            コンバインドフラグメントの名前である、nullの場合ダメ。
    * @param aOperatorName
    *            コンバインドフラグメントの演算子 , nullの場合ダメ。
    * @param aStartPoint
    *            コンバインドフラグメントの開始座標
    * @param aWidth
    *            コンバインドフラグメントの幅
    * @param aHeight
    *            コンバインドフラグメントの長さ
    * @return INodePresentationにキャストされたコンバインドフラグメントのPresentationを返す
    */
    @Override
    public INodePresentation createCombinedFragment(String aName, String aOperatorName,
                    Point2D aStartPoint, double aWidth, double aHeight)
                    throws InvalidEditingException {
            // An operator name that UInteractionOperator.get does not resolve is rejected like a
            // null name or start point. Width and height are not checked here;
            // createCombinedFragmentPresentation raises them to the fragment's minimum size.
            if (aName == null
                            || UInteractionOperator.get(aOperatorName) == null
                            || aStartPoint == null) {
                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }

            UDiagram uDiagram = prepareDiagram();

            // コンバインドフラグメントの範囲を定義する
            Rectangle2D.Double frameRect = new Rectangle2D.Double(
                            aStartPoint.getX(), aStartPoint.getY(), aWidth, aHeight);

            // コンバインドフラグメントの範囲からライフラインを検索する
            List<IClassifierRolePresentation> clsRoles = findLifelinesInArea(uDiagram,
                            frameRect);
            // At least one lifeline must fall in the requested rectangle. The test is the one in
            // findLifelinesInArea: center x inside the rectangle's horizontal range and the
            // lifeline's vertical extent overlapping it. The rectangle uses the width and height
            // as given, before the presentation clamps them to the minimum size.
            if (clsRoles.isEmpty()) {
                    throw new InvalidEditingException("noLifelineCovered",
                                    "if it covers no Lifeline.");
            }

            // コンバインドフラグメントのPresentationを作成する
            ICombinedFragmentPresentation pre = createCombinedFragmentPresentation(
                            aStartPoint.getX(), aStartPoint.getY(), aWidth, aHeight,
                            uDiagram);

            CreateCombinedFragmentCommand command = new CreateCombinedFragmentCommand();
            // Commandを実行してコンバインドフラグメントを作成する。
            try {
                    // Covered presentations are computed over the whole area: lifelines, top-level
                    // fragments and interaction uses lying fully inside, and messages whose two
                    // judge points are inside. The enclosing fragment is the innermost one with an
                    // operand band containing the rectangle, or null when none qualifies.
                    command.setCoveredPresentations(collectPresentationsInArea(uDiagram, frameRect));
                    command.setLocationY(aStartPoint.getY());
                    command.setEnclosingFragment(findCombinedFragmentAt(uDiagram, frameRect));
                    command.setPresentation(pre);
                    command.setDiagram(uDiagram);
                    command.setDiagram(uDiagram);
                    command.setUseTransaction(false);
                    // The model element exists only after execute, which is why the name and the
                    // operator are applied afterwards.
                    command.execute();

                    // コンバインドフラグメントのModelElementのNameを設定する
                    if (pre.getModel() != null) {
                            // If the command produced no model, the presentation is returned
                            // unnamed and with its default operator rather than failing. The
                            // operator is set through the API element, the same path the public
                            // ICombinedFragment API uses.
                            pre.getModel().setNameString(aName);
                            ((ICombinedFragment) ApiElementConverter.getInstance().toApiElement(
                                            pre.getModel())).setInteractionOperator(
                                            aOperatorName);
                    }

            } catch (BadTransactionException e) {
                    throw new InvalidEditingException("badTransaction", "Transaction should be set.");
            } catch (Exception e) {
                    logger.error("error has occurred.", e);
                    throw new InvalidEditingException("hasException", e.getMessage());
            }
            // 作成されたコンバインドフラグメントのPresentationを取得する
            return (INodePresentation) ApiElementConverter.getInstance().toApiPresentation(pre);
    }

    /**
        * シーケンス図に範囲選択によるコンバインドフラグメントを作成する。
        *
        * @param aOperatorName
        *            コンバインドフラグメントの演算子
        * @param aSelectedElements
        *            選択されたPresentationの配列
        * @return INodePresentationにキャストされたコンバインドフラグメントのPresentationを返す
    */
    @Override
    public INodePresentation createCombinedFragment(String aOperatorName,
                    IPresentation[] aSelectedElements) throws InvalidEditingException {
            // Besides the null and empty checks, an operator name that UInteractionOperator.get
            // does not resolve is rejected.
            if (aOperatorName == null || aSelectedElements == null
                            || aSelectedElements.length == 0
                            || UInteractionOperator.get(aOperatorName) == null) {
                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }

            UDiagram uDiagram = prepareDiagram();
            // Checked here because the loop further down detaches selected messages from their
            // operands directly on the model, an edit that does not go through the command.
            checkTransaction();
            // Each element must wrap a lifeline, message, combined fragment or interaction use on
            // the current diagram. The result is a fresh ArrayList, so lifelines can be appended
            // to it below.
            List<IUPresentation> uPresentations = toUPresentations(aSelectedElements);

            //　lifelineが選択範囲に含まれていない場合、メッセージが乗っているlifelineを選択範囲に追加する。
            if (!uPresentations.stream()
                            .anyMatch(e -> e instanceof IClassifierRolePresentation)) {
                    // Only the lifelines that selected messages lie on are added, each once and in
                    // first-seen order. A selection made only of combined fragments or interaction
                    // uses adds nothing and therefore still fails with "noLifelineCovered".
                    uPresentations.addAll(collectCoveredLifelines(uPresentations));
                    // if it covers no Lifeline.
                    if (!uPresentations.stream().anyMatch(
                                    e -> e instanceof IClassifierRolePresentation)) {
                            throw new InvalidEditingException("noLifelineCovered",
                                            "if it covers no Lifeline.");
                    }
            }

            // コンバインドフラグメントの範囲を計算する
            double minX = Double.MAX_VALUE;
            // The extremes start at the largest-magnitude doubles of opposite sign, so the first
            // bound replaces them; the selection is never empty here, so both get set. A
            // lifeline's bound is a zero-width line at its center x, so lifelines add only their
            // centers while messages and rectangles add their full width.
            double maxX = -Double.MAX_VALUE;
            for (IUPresentation uPresentation : uPresentations) {
                    Rectangle2D rect = getBounds(uPresentation);
                    minX = Math.min(minX, rect.getMinX());
                    maxX = Math.max(maxX, rect.getMaxX());
            }

            // 左と右に余白を加える。
            double x = minX - 75.0;
            double y;
            // The frame starts 75 left of the leftmost bound and ends 30 right of the rightmost,
            // but is never narrower than MIN_WIDTH. With lifelines centered at 100 and 300 this
            // gives x 25 and width 305, provided that exceeds MIN_WIDTH.
            double width = Math.max(maxX - minX
                            + 75.0
                            + 30.0,
                            CombinedFragmentPresentation.MIN_WIDTH);
            double height;

            // ライフライン以外の要素があればその縦の範囲を使い、なければ高さを既定値にする。
            List<IUPresentation> otherUPresentations = uPresentations
                            .stream()
                            .filter(e -> !(e instanceof IClassifierRolePresentation))
                            .collect(Collectors.toList());
            // Lifeline bounds run the whole lifeline length, so only the other elements decide the
            // vertical extent: 30 above the highest and 30 below the lowest, at least MIN_HEIGHT.
            // Messages at y 200 and 260 give y 170 and height 120 when MIN_HEIGHT is smaller.
            if (!otherUPresentations.isEmpty()) {
                    double minY = Double.MAX_VALUE;
                    double maxY = -Double.MAX_VALUE;
                    for (IUPresentation uPresentation : otherUPresentations) {
                            Rectangle2D rect = getBounds(uPresentation);
                            minY = Math.min(minY, rect.getMinY());
                            maxY = Math.max(maxY, rect.getMaxY());
                    }
                    // フレームが選択されたPresentationをすっぽり覆う
                    y = minY - 30.0;
                    // フレームが選択されたPresentationをすっぽり覆う
                    height = Math.max(maxY - minY
                                    + 30.0
                                    + 30.0, CombinedFragmentPresentation.MIN_HEIGHT);
            } else {
                    // With only lifelines selected, the frame goes 30 below the lowest covering
                    // rectangle or activation on those lifelines and takes the minimum height.
                    // maxLifelineBottom starts at 0, so lifelines with nothing on them put the
                    // frame at y 30.
                    List<IClassifierRolePresentation> classifierRoles = uPresentations
                                    .stream()
                                    .filter(e -> e instanceof IClassifierRolePresentation)
                                    .map(e -> (IClassifierRolePresentation) e)
                                    .collect(Collectors.toList());
                    y = maxLifelineBottom(classifierRoles)
                                    + 30.0;
                    height = CombinedFragmentPresentation.MIN_HEIGHT;
            }

            // コンバインドフラグメントのPresentationを作成する。
            ICombinedFragmentPresentation pre = createCombinedFragmentPresentation(
                            x, y, width, height, uDiagram);

            // 範囲内にコンバインドフラグメントを取得する
            Rectangle2D.Double frameRect = new Rectangle2D.Double(x, y, width,
                            height);
            // The rectangle built from the computed frame is used only to find the enclosing
            // fragment. The covered list passed to the command is the selection itself, not an
            // area search as in the rectangle-based overload.
            CreateCombinedFragmentCommand command = new CreateCombinedFragmentCommand();
            // Commandを実行してコンバインドフラグメントを作成する。
            try {
                    // Each selected message is first removed from the operand that currently holds
                    // it, when that operand wraps as a SimpleInteractionOperand. Messages with no
                    // operand are left as they are, and any failure in this loop is reported like
                    // a command failure.
                    for (IUPresentation uPresentation : uPresentations) {
                            if (uPresentation instanceof IMessagePresentation) {
                                    UMessage msg = (UMessage) uPresentation.getModel();
                                    if (msg.getOperand() != null) {
                                            SimpleUml uOperand = SimpleUmlUtil.getSimpleUml(msg.getOperand());
                                            if (uOperand instanceof SimpleInteractionOperand) {
                                                            SimpleInteractionOperand interactionOperand = (SimpleInteractionOperand) uOperand;
                                                            interactionOperand.removeMessage(msg);
                                            }
                                    }
                            }
                    }
                    // The covered list includes any lifelines added above, and the top of the
                    // frame is passed as the location y.
                    command.setCoveredPresentations(uPresentations);
                    command.setLocationY(y);
                    command.setEnclosingFragment(findCombinedFragmentAt(uDiagram, frameRect));
                    command.setPresentation(pre);
                    command.setDiagram(uDiagram);
                    command.setUseTransaction(false);
                    command.execute();
                    // This overload sets only the operator; the new fragment keeps whatever name
                    // the command gave it.
                    if (pre.getModel() != null) {
                            ((ICombinedFragment) ApiElementConverter.getInstance().toApiElement(
                                            pre.getModel())).setInteractionOperator(aOperatorName);
                    }
            } catch (BadTransactionException e) {
                    throw new InvalidEditingException("badTransaction", "Transaction should be set.");
            } catch (Exception e) {
                    logger.error("error has occurred.", e);
                    throw new InvalidEditingException("hasException", e.getMessage());
            }
            // 作成されたコンバインドフラグメントのPresentationを取得する
            return (INodePresentation) ApiElementConverter.getInstance().toApiPresentation(pre);
    }

    /**
    * コンバインドフラグメントにインタラクションオペランドを作成する。
    *
    * @param aParentPresentations
    *            コンバインドフラグメントのPresentationのINodePresentationを指定する
    * @param aSelectedElements
    *            選択されたPresentationの配列
    * @return IInteractionOperandを返す
    */
    @Override
    public IInteractionOperand addInteractionOperand(INodePresentation aParentPresentations,
                    IPresentation[] aSelectedElements) throws InvalidEditingException {
            // Delegates with no name and no guard, so the new operand gets the guard "Guard" and
            // its name is left unset.
            return addInteractionOperand(aParentPresentations, aSelectedElements,  null, null );
    }

    /**
     * コンバインドフラグメントにインタラクションオペランドを作成する。（ガード条件と名前を付けられる）
     *
     * @param aParentPresentations
     *            コンバインドフラグメントのPresentationのINodePresentationを指定する
     * @param aSelectedElements
     *            選択されたPresentationの配列
     * @param aName
     *            インタラクションオペランドの名前、nullの場合は設定しない
     * @param aContent
     *            ガード条件、nullの場合は"Guard"
     * @return　IInteractionOperandを返す
     */
    @Override
    public IInteractionOperand addInteractionOperand(INodePresentation
                    aParentPresentations, IPresentation[] aSelectedElements, String aName,
                    String aContent) throws InvalidEditingException {
        // Only the selection is checked here. getCombinedFragmentPresentation then validates the
        // parent, the current diagram, the transaction and the operator before anything else runs.
        if (aSelectedElements == null || aSelectedElements.length == 0) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

        ICombinedFragmentPresentation parent = getCombinedFragmentPresentation(aParentPresentations);
        UCombinedFragment combinedFragment = (UCombinedFragment) parent.getModel();

        // コンバインドフラグメントの範囲を取得する
        List<Double> nonCollapsedOffsets = parent.getOperandOffsets();
        // The new operand starts below the last existing divider, or below the label when there is
        // none. Offsets are addressed from 1, so index size() is the last divider: a fragment at y
        // 100 whose last offset is 80 gives a range starting at 180, and with no offsets and label
        // height 20 it starts at 120.
        double rangeTop = parent.getLocation().y
                        + (nonCollapsedOffsets.isEmpty() ? parent.getLabelHeight() : parent
                                        .getOperandOffset(nonCollapsedOffsets.size()));
        // The horizontal range is the fragment's current left and right edges, taken before any
        // resize done later.
        double rangeLeft = parent.getLocation().x;
        double rangeRight = rangeLeft + parent.getWidth();

        // A fresh set is passed because this call fills a single operand; duplicates within the
        // selection are still rejected.
        List<IUPresentation> uPresentations = collectOperandPresentations(aSelectedElements,
                        combinedFragment, new HashSet<IPresentation>());

        // 範囲をチェックする
        for (IUPresentation presentation : uPresentations) {
            // Every element must start at or below the new operand's top. Messages are then judged
            // horizontally by isMessageWithinRange and other elements by overlapping the
            // fragment's x range; all three failures use the same "locationError" key and text.
            Rectangle2D rect = getBounds(presentation);
            if (rect.getMinY() < rangeTop) {
                throw new InvalidEditingException("locationError",
                                "Specified location is above the valid range.");
            }
            if (presentation instanceof IMessagePresentation) {
                IMessagePresentation message = (IMessagePresentation) presentation;

                if (!isMessageWithinRange(message, rangeLeft, rangeRight)) {
                    throw new InvalidEditingException("locationError",
                                    "Specified location is above the valid range.");
                }
            } else if (rect.getMinX() > rangeRight || rect.getMaxX() < rangeLeft) {
                throw new InvalidEditingException("locationError",
                                "Specified location is above the valid range.");
            }
        }

        try {
                        SimpleInteractionOperand uOperand;
                        JomtEntityStore docEntity = ProjectManager.getInstance().getCurrentStore();

                        // インタラクションオペランドを作成する
                        uOperand = new SimpleInteractionOperand(docEntity);
                        // The guard defaults to "Guard" when none is given. The operand is created
                        // on the fragment's model first, and the selected elements are moved in
                        // only after that.
                        UInteractionOperand operand = uOperand
                                        .createInteractionOperand(combinedFragment,
                                                        aContent != null ? aContent : "Guard");

                        // An empty name is applied as given; only null leaves the name unset.
                        if (aName != null) {
                            uOperand.setName(aName);
                        }
                        // updateOperands is called after the model gains the operand and before
                        // the offsets are read again for resizing. Selected elements are then
                        // moved in, except messages that live inside a selected nested fragment,
                        // which stay with that fragment.
                        parent.updateOperands();

                        // 選択された要素をオペランドに移す
                        addPresentationsToOperand(uOperand, uPresentations, collectFragmentModels(uPresentations), parent);

                        // コンバインドフラグメントの範囲を計算する
                        double maxY = -Double.MAX_VALUE;
                        // minMaxX is a two-slot accumulator, slot 0 the leftmost and slot 1 the
                        // rightmost x, filled by accumulateXRange. A slot still holding its
                        // sentinel tells resizeCombinedFragment to leave that edge alone, and maxY
                        // works the same way for the height.
                        double[] minMaxX = { Double.MAX_VALUE, -Double.MAX_VALUE };
                        for (IUPresentation uPresentation : uPresentations) {
                            maxY = Math.max(maxY, getBounds(uPresentation).getMaxY());
                            accumulateXRange(uPresentation, minMaxX);
                        }

                        // maxInteractionY is the top of the last operand relative to the fragment
                        // top, read after the new operand was added. It is 0 when the fragment
                        // reports no offsets, in which case the whole fragment height counts as
                        // the last operand.
                        List<Double> offsets = parent.getOperandOffsets();
                        double maxInteractionY = offsets.isEmpty() ? 0d :
                                parent.getOperandOffset(offsets.size());
                        // 高さの計算と設定をする。
                        resizeCombinedFragment(parent, maxInteractionY, maxY, minMaxX);

            // 作成したオペランドを返す
            return (IInteractionOperand) ApiElementConverter.getInstance().toApiElement(operand);
                } catch (BadTransactionException e) {
                        throw new InvalidEditingException("badTransaction", "Transaction should be set.");
                } catch (Exception e) {
                logger.error("error has occurred.", e);
                        throw new InvalidEditingException("hasException", e.getMessage());
                }
        }

    // 範囲内にコンバインドフラグメントのPresentationを作成する。
    private ICombinedFragmentPresentation createCombinedFragmentPresentation(
                    double x, double y, double width, double height,
                    UDiagram uDiagram) {
            // Width and height are raised to the minimum sizes, so a request of width 10 yields
            // MIN_WIDTH. Auto-resize is on, depth is one below the diagram's smallest, and the
            // location is used as given.
            ICombinedFragmentPresentation pre = new CombinedFragmentPresentation();
            pre.setLocation(new Pnt2d(x, y));
            pre.setAutoResize(true);
            pre.setWidth(Math.max(width, CombinedFragmentPresentation.MIN_WIDTH));
            pre.setHeight(Math.max(height, CombinedFragmentPresentation.MIN_HEIGHT));
            pre.setDepth(PresentationUtil.getMinDepth(uDiagram) - 1);
            return pre;
    }

    // 選択したPresentationをIUPresentationに変換する。
    private List<IUPresentation> toUPresentations(
                    IPresentation[] aSelectedElements) throws InvalidEditingException {
            // The first element that is not an adapter, has no internal presentation, is not a
            // lifeline, message, combined fragment or interaction use, or belongs to another
            // diagram stops the whole call. Duplicates are not rejected here, unlike in
            // collectOperandPresentations.
            List<IUPresentation> uPresentations = new ArrayList<IUPresentation>();
            for (IPresentation aSelectedElement : aSelectedElements) {
                    if (!(aSelectedElement instanceof ElementAdapter)) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                    IUPresentation uPresentation = ((ElementAdapter) aSelectedElement)
                                    .getUPresentation();
                    if (uPresentation == null) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                    if (!(uPresentation instanceof IClassifierRolePresentation)
                                    && !(uPresentation instanceof IMessagePresentation)
                                    && !(uPresentation instanceof ICombinedFragmentPresentation)
                                    && !(uPresentation instanceof IInteractionUsePresentation)) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                    // ダイアグラムをcheckして、現在のダイアグラムと同じであることをcheckする。
                    if (aSelectedElement.getDiagram() != getDiagram()) {
                            throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
                    }
                    uPresentations.add(uPresentation);
            }
            return uPresentations;
    }

    // メッセージが乗っているライフラインを集める
    private List<IUPresentation> collectCoveredLifelines(
                    List<IUPresentation> aPresentations) {
            // LinkedHashSet keeps first-seen order and drops repeats, so messages A to B and B to
            // C give A, B, C. Selected elements other than messages contribute nothing.
            Set<IUPresentation> lifelines = new LinkedHashSet<IUPresentation>();
            for (IUPresentation presentation : aPresentations) {
                    if (presentation instanceof IMessagePresentation) {
                            lifelines.addAll(((IMessagePresentation) presentation)
                                            .getClassifierRolesOn());
                    }
            }
            return new ArrayList<IUPresentation>(lifelines);
    }

    // CombinedFragmentPresentationを取得する
    private ICombinedFragmentPresentation getCombinedFragmentPresentation(
                    INodePresentation combinedFragment) throws InvalidEditingException {
            // Null is a parameter error, and a node that is not an adapter or does not wrap a
            // combined fragment falls through to the final throw. For a fragment, the current
            // diagram, its diagram match and the transaction are all checked before the operator,
            // so a call outside a transaction fails even for an otherwise valid fragment.
            if (combinedFragment == null) {
                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }

            if (combinedFragment instanceof ElementAdapter) {
                    IUPresentation presentation = ((ElementAdapter) combinedFragment)
                                    .getUPresentation();
                    if (presentation instanceof ICombinedFragmentPresentation) {
                            // Called for its checks only; the resolved diagram is not needed here.
                            prepareDiagram();

                            // ダイアグラムをcheckして、現在のダイアグラムと同じであることをcheckする。
                            if (combinedFragment.getDiagram() != getDiagram()) {
                                    throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
                            }

                            checkTransaction();

                            ICombinedFragmentPresentation pre = (ICombinedFragmentPresentation) presentation;
                            // Fragments whose operator takes only one operand cannot take more.
                            if (UInteractionOperator.isParticularOperator(
                                            ((UCombinedFragment) pre.getModel()).getOperator())) {
                                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                            }
                            return pre;
                    }
            }
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
    }

    private void checkMessageCovered(UMessage message, UCombinedFragment combinedFragment)
                    throws InvalidEditingException {
            // Only ends that are lifelines count, so a message whose two ends are something else
            // passes unchecked. Each lifeline end must be among the fragment's covered lifelines;
            // a message from a covered lifeline to an uncovered one is rejected with
            // "noLifelineCovered".
            UMessageEnd from = message.getSender();
            UMessageEnd to = message.getReceiver();

            List<UClassifierRole> messageLifelines = new ArrayList<UClassifierRole>();
            if (from instanceof UClassifierRole) {
                    messageLifelines.add((UClassifierRole) from);
            }
            if (to instanceof UClassifierRole) {
                    messageLifelines.add((UClassifierRole) to);
            }

            if (!messageLifelines.isEmpty()) {
                    List<UClassifierRole> coveredLifelines = combinedFragment
                                    .getCovereds();
                    for (UClassifierRole lifeline : messageLifelines) {
                            if (!coveredLifelines.contains(lifeline)) {
                                    throw new InvalidEditingException("noLifelineCovered",
                                                    "if it covers no Lifeline.");
                            }
                    }
            }
    }

    // インタラクションオペランドに入れるPresentationの一覧を求める
    private List<IUPresentation> collectOperandPresentations(
                    IPresentation[] aSelectedElements, UCombinedFragment combinedFragment, Set<IPresentation> uniqueSelected)
                    throws InvalidEditingException {
            // A null row yields an empty list, which lets setInteractionOperandTargets leave an
            // operand empty. uniqueSelected is shared by the caller across rows, so the same
            // element given twice, in one row or in two, is a parameter error. Only messages
            // covered by the fragment, other combined fragments and interaction uses are accepted;
            // the fragment itself and lifelines are rejected.
            List<IUPresentation> uPresentations = new ArrayList<IUPresentation>();
            if (aSelectedElements == null) {
                return uPresentations;
            }
            for (IPresentation selectedElement : aSelectedElements) {
                    if (selectedElement == null
                                    || !(selectedElement instanceof ElementAdapter)) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                    if (selectedElement.getDiagram() != getDiagram()) {
                            throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
                    }
                    // 重複した要素
                    if (!uniqueSelected.add(selectedElement)) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                    IUPresentation uPresentation = ((ElementAdapter) selectedElement)
                                    .getUPresentation();
                    if (uPresentation instanceof IMessagePresentation) {
                            checkMessageCovered((UMessage) uPresentation.getModel(),
                                            combinedFragment);
                    } else if (uPresentation instanceof ICombinedFragmentPresentation) {
                            if (uPresentation.getModel() == combinedFragment) {
                                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                            }
                    } else if (!(uPresentation instanceof IInteractionUsePresentation)) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                    uPresentations.add(uPresentation);
            }
            return uPresentations;
    }

    /**
     * Ordinary messages between lifelines add nothing, since accumulateMessageXRange handles only
     * lost, found and frame messages. Every other element adds its full bounds, which for a
     * lifeline is just its center x.
     */
    private void accumulateXRange(IUPresentation uPresentation, double[] minMaxX) {
            if (uPresentation instanceof IMessagePresentation) {
                    accumulateMessageXRange((IMessagePresentation) uPresentation,
                                    minMaxX);
            } else {
                    Rectangle2D rect = getBounds(uPresentation);
                    minMaxX[0] = Math.min(minMaxX[0], rect.getMinX());
                    minMaxX[1] = Math.max(minMaxX[1], rect.getMaxX());
            }
    }

        // インタラクションオペランドに要素を追加する
    private void addToOperand(SimpleInteractionOperand uOperand,
                    IUPresentation uPresentation,
                    ICombinedFragmentPresentation parent) {
                // Messages join the operand as messages and everything else joins as a fragment.
                // Any internal presentation is also registered as a sub-element of the parent
                // fragment presentation.
                if (uPresentation instanceof IMessagePresentation) {
                    uOperand.addMessage((UMessage) uPresentation.getModel());
                } else {
                    uOperand.addFragment((UInteractionFragment) uPresentation.getModel());
                }
                if (uPresentation instanceof IJomtPresentation) {
                    parent.addSubElement((IJomtPresentation) uPresentation);
                }
        }

        private Set<UInteractionFragment> collectFragmentModels(List<IUPresentation> uPresentations) {
                // Gathers the models of selected combined fragments and interaction uses, so
                // messages nested in them can be recognised and left in place.
                Set<UInteractionFragment> fragmentModels = new HashSet<>();
                for (IUPresentation uPresentation : uPresentations) {
                    if ((uPresentation instanceof ICombinedFragmentPresentation)
                                    || (uPresentation instanceof IInteractionUsePresentation)) {
                            fragmentModels.add((UInteractionFragment) uPresentation.getModel());
                }
                }
                return fragmentModels;
        }

        private boolean isMessageInFragments(UMessage message, Set<UInteractionFragment> fragmentModels) {
                // True when the message sits in an operand whose enclosing fragment is one of the
                // selected fragments. A message directly on the diagram, or inside an unselected
                // fragment, gives false.
                UInteractionOperand uOperand = message.getOperand();
                if (uOperand != null) {
                    UCombinedFragment parentFrag = uOperand.getEnclosingFragment();
                    if ((parentFrag != null) && fragmentModels.contains(parentFrag)) {
                        return true;
                }
                }
                return false;
        }

        private void addPresentationsToOperand(
                SimpleInteractionOperand uOperand, List<IUPresentation> uPresentations,
                Set<UInteractionFragment> fragmentModels,
                ICombinedFragmentPresentation parent) {
                // Skips a selected message already held by a selected nested fragment. Selecting a
                // nested fragment together with a message inside it therefore moves only the
                // fragment, and the message stays in its own operand.
                for (IUPresentation uPresentation : uPresentations) {
                    if (uPresentation instanceof IMessagePresentation) {
                            if (isMessageInFragments((UMessage) uPresentation.getModel(), fragmentModels)) {
                                                continue;
                                        }
                    }
                    addToOperand(uOperand, uPresentation, parent);
                }
        }

        private void accumulateMessageXRange(IMessagePresentation message,
                        double[] minMaxX) {
            // Lost messages push the right edge to the target rectangle's right side, or to the
            // larger endpoint x when the target is not a rectangle. Found messages pointing right
            // push the left edge to the source rectangle's left side, those pointing left push the
            // right edge to its right side, and without a source rectangle the larger endpoint x
            // is used. Frame messages push the right edge to the larger endpoint x.
            Pnt2d[] pts = message.getPointsForJudge();
            if (message.isLostMsgPresentation()) {
                IUPresentation target = message.getTargetPresentation();
                double lostEndX = (target instanceof IRectPresentation)
                                ? ((IRectPresentation) target).getRect().getMaxX()
                                : Math.max(pts[0].x, pts[1].x);
                minMaxX[1] = Math.max(minMaxX[1], lostEndX);
            } else if (message.isFoundMsgPresentation()) {
                IUPresentation source = message.getSourcePresentation();
                if (source instanceof IRectPresentation) {
                    Rectangle2d sourceRect = ((IRectPresentation) source).getRect();
                    if (pts[0].x < pts[1].x) {
                        minMaxX[0] = Math.min(minMaxX[0], sourceRect.getMinX());
                    } else {
                        minMaxX[1] = Math.max(minMaxX[1], sourceRect.getMaxX());
                    }
                } else {
                    minMaxX[1] = Math.max(minMaxX[1], Math.max(pts[0].x, pts[1].x));
                }
            } else if (message.isRightFrameMessage() || message.isLeftFrameMessage()) {
                minMaxX[1] = Math.max(minMaxX[1], Math.max(pts[0].x, pts[1].x));
            }
        }

        private void resizeCombinedFragment(ICombinedFragmentPresentation parent, double maxInteractionY,
                        double maxY, double[] minMaxX) {
                    // Grows the fragment so the elements fit and never shrinks it. The height test
                    // compares the space the last operand needs, lowest element minus the last
                    // operand's top plus 45, with the space it has: top 100, last offset 80,
                    // height 150 and lowest element at 250 need 115 against 70, giving height 195.
                    double x = parent.getLocation().x;
                    double y = parent.getLocation().y;
                    double newHeight = parent.getHeight();
                    if (maxY > -Double.MAX_VALUE) {
                            double adjustHeight = (maxY - (y  + maxInteractionY) + 45.0);
                            if (adjustHeight > parent.getHeight() - maxInteractionY) {
                                    newHeight = maxInteractionY + adjustHeight;
                            }
                    }
                    double newWidth = parent.getWidth();
                    double newX = x;
                    // The right edge must lie 30 past the rightmost x. The left edge must lie 75
                    // before the leftmost x; if that is left of the fragment, the fragment moves
                    // there and widens by the difference, so x 100, width 200 and leftmost 150
                    // give x 75 and width 225.
                    if (minMaxX[1] > -Double.MAX_VALUE) {
                            newWidth = Math.max(newWidth, minMaxX[1] - x
                                            + 30.0);
                    }
                    if (minMaxX[0] < Double.MAX_VALUE) {
                            double leftX = minMaxX[0] - 75.0;
                            if (leftX < x) {
                                newWidth = Math.max(newWidth, parent.getWidth() + (x - leftX));
                                newX = leftX;
                            }
                    }
                    // The resize command runs only when the fragment grows or moves left. Children
                    // are not resized with it, the top stays where it is, and the move offset
                    // carries only the horizontal shift.
                    boolean needResize = newHeight > parent.getHeight()
                                    || newWidth > parent.getWidth()
                                    || newX < x;
                    if (needResize) {
                            ResizeCommand resize = new ResizeCommand();
                            resize.setUseTransaction(false);
                            resize.setResizeChildren(false);
                            resize.setPresentation(parent);
                            resize.setLocation(new Pnt2d(newX, y));
                            resize.setSize(newWidth, newHeight);
                            resize.setMoveOffset(new Vec2d(newX - x, 0d));
                            resize.execute();
                    }
                    // 親のコンバインドフラグメントの範囲を更新する
                    ICombinedFragmentPresentation enclosingPre = parent.getParentCombinedFragment();
                    if (enclosingPre != null) {
                            SetEnclosingCombinedFragmentsCommand command = new SetEnclosingCombinedFragmentsCommand();
                            command.setCombinedFragment(enclosingPre);
                            command.updateEnclosing(enclosingPre);
                    }
        }

        // メッセージの範囲をcheckする
    private boolean isMessageWithinRange(IMessagePresentation message, double low, double high) {
            // Lost and right-frame messages are judged by their first point, found and left-frame
            // messages by their second, and that single x must lie inside the range. Other
            // messages pass when their x span overlaps it, so a message from 50 to 150 passes for
            // a range of 100 to 300.
            Pnt2d[] pts = message.getPointsForJudge();
            boolean boundaryMessage = message.isLostMsgPresentation()
                            || message.isFoundMsgPresentation()
                            || message.isLeftFrameMessage()
                            || message.isRightFrameMessage();
            double boundaryX = Double.NaN;
            if (message.isLostMsgPresentation()
                            || message.isRightFrameMessage()) {
                    boundaryX = pts[0].x;
            } else if (message.isFoundMsgPresentation()
                            || message.isLeftFrameMessage()) {
                    boundaryX = pts[1].x;
            }

            return boundaryMessage ? (boundaryX >= low && boundaryX <= high) :
                            (Math.min(pts[0].x, pts[1].x) <= high
                                            && Math.max(pts[0].x, pts[1].x) >= low);
    }

    /**
     * Messages give the box spanned by their two judge points, which has zero height for a
     * horizontal message. Lifelines give a zero-width line at the center x from the head's top to
     * the lifeline's end. Other rectangles give their own rect, other presentations a zero-size
     * box at their location, and anything else a zero box at the origin.
     */
    private Rectangle2D getBounds(IUPresentation uPresentation) {
            if (uPresentation instanceof IMessagePresentation) {
                    IMessagePresentation message = (IMessagePresentation) uPresentation;
                    Pnt2d[] pts = message.getPointsForJudge();
                    double x = Math.min(pts[0].getX(), pts[1].getX());
                    double y = Math.min(pts[0].getY(), pts[1].getY());
                    double maxX = Math.max(pts[0].getX(), pts[1].getX());
                    double maxY = Math.max(pts[0].getY(), pts[1].getY());
                    return new Rectangle2D.Double(x, y, maxX - x, maxY - y);
            } else if (uPresentation instanceof IClassifierRolePresentation) {
                    IClassifierRolePresentation lifeline = (IClassifierRolePresentation) uPresentation;
                    double x = lifeline.getCenterX();
                    double y = lifeline.getLocation().y;
                    double maxY = lifeline.getLifelineLocY()
                                    + lifeline.getLifelineLength();
                    return new Rectangle2D.Double(x, y, 0d, maxY - y);
            } else if (uPresentation instanceof IRectPresentation) {
                    return ((IRectPresentation) uPresentation).getRect();
            } else if (uPresentation instanceof IJomtPresentation) {
                    Pnt2d loc = ((IJomtPresentation) uPresentation).getLocation();
                    return new Rectangle2D.Double(loc.x, loc.y, 0d, 0d);
            }
            return new Rectangle2D.Double(0d, 0d, 0d, 0d);
    }

    /**
     * Starts from 0, so an empty list or lifelines with nothing on them give 0.
     */
    private double maxLifelineBottom(List<IClassifierRolePresentation> lifelines) {
            double maxY = 0d;
            for (IClassifierRolePresentation lifeline : lifelines) {
                    maxY = Math.max(maxY, getLifelineBottomY(lifeline));
            }
            return maxY;
    }


    /**
     * Takes the lowest bottom among rectangle presentations covering the lifeline and the lowest
     * non-destroy activation; the result is 0 when there are none.
     */
    private double getLifelineBottomY(IClassifierRolePresentation lifeline) {
            double maxY = 0d;
            for (Object obj : lifeline.getCoveredByPresentations()) {
                ILabelPresentation p = (ILabelPresentation) obj;
                if (p instanceof IRectPresentation) {
                    maxY = Math.max(maxY, p.getMaxY());
                }
            }
            IActivationPresentation activation = lifeline.getLowestMaxYNonDestroyActivation();
            if (activation != null) {
                    maxY = Math.max(maxY, activation.getMaxY());
        }
        return maxY;
    }

    // 範囲を囲んでいるコンバインドフラグメントを探す
    private ICombinedFragmentPresentation findCombinedFragmentAt(UDiagram aDiagram, Rectangle2D rect) {
            // A fragment qualifies only if it spans the rectangle horizontally in full and
            // overlaps it vertically. Its operand bands are then tried in turn, from the top to
            // the first divider, between dividers, and from the last divider to the bottom, and
            // the fragment is added whenever a band contains the rectangle vertically.
            List<ICombinedFragmentPresentation> positions = new ArrayList<ICombinedFragmentPresentation>();
            for (Object obj : aDiagram.getPresentations()) {
                    if (obj instanceof ICombinedFragmentPresentation) {
                            ICombinedFragmentPresentation pre = (ICombinedFragmentPresentation) obj;
                            if (pre.getMinX() > rect.getX()
                                            ||  pre.getMaxX() < rect.getMaxX()) {
                                    continue;
                            } else if (pre.getMinY() > rect.getMaxY()
                                            ||  pre.getMaxY() <  rect.getY()) {
                                    continue;
                            }
                            double top = pre.getMinY();
                            // Band i ends at offset i, counted from 1, and the last band ends at
                            // the fragment bottom. A fragment from y 100 to 300 with one divider
                            // at offset 80 has bands 100 to 180 and 180 to 300, so a rectangle
                            // from 190 to 250 fits the second.
                            for (int i = 1; i <= pre.getOperandOffsets().size() + 1; i++) {
                                    double bottom = pre.getMaxY();
                                    if (i < pre.getOperandOffsets().size() + 1) {
                                                    bottom = pre.getMinY() + pre.getOperandOffset(i);
                                    }
                                    if (top <= rect.getY() && bottom >= rect.getMaxY()) {
                                            positions.add(pre);
                                    }
                                    top = bottom;
                            }
                    }
            }
            return pickTopmostFragment(positions);
    }

    // 他の候補を含むものを除き、残った最初のものを返す
    private ICombinedFragmentPresentation pickTopmostFragment(
                    List<ICombinedFragmentPresentation> positions) {
            // Iterates over a copy, so removing from positions during the loop is allowed. When an
            // outer fragment and a fragment nested in it both qualify, the outer one is dropped
            // and the nested one returned; null means there was no candidate.
            for (ICombinedFragmentPresentation p : positions.toArray
                            (new ICombinedFragmentPresentation[0])) {
                            if (p.getAllOwnedFragments().stream().anyMatch(e -> positions.contains(e))) {
                                                positions.remove(p);
                                }
            }
            return positions.isEmpty() ? null : positions.getFirst();
    }

    // 範囲内のPresentationを取得する
    private List<IUPresentation> collectPresentationsInArea(UDiagram diagram, Rectangle2D area) {
            // Lifelines come from findLifelinesInArea. Combined fragments and interaction uses
            // count only when they sit directly in the interaction, not inside an operand, and
            // their rectangle lies fully in the area; messages count only when both judge points
            // lie in the area.
            List<IUPresentation> presentations = new ArrayList<IUPresentation>();
            presentations.addAll(findLifelinesInArea(diagram, area));
            for (Object object : diagram.getPresentations()) {
                if (object instanceof ICombinedFragmentPresentation
                                || object instanceof IInteractionUsePresentation) {
                    IRectPresentation pre = (IRectPresentation) object;
                    UInteractionFragment fragment = (UInteractionFragment) pre.getModel();
                    if (fragment.getEnclosingOperand() != null) {
                        continue;
                    }
                    if (area.contains(pre.getRect())) {
                        presentations.add(pre);
                            }
                } else if (object instanceof IMessagePresentation) {
                    IMessagePresentation message = (IMessagePresentation) object;
                    Pnt2d[] pts = message.getPointsForJudge();
                    if (!area.contains(pts[0]) || !area.contains(pts[1])) {
                                continue;
                            }
                        presentations.add(message);
                }
            }
            return presentations;
    }

    /**
     * The comparisons are strict, so a lifeline centered exactly on a fragment edge is not
     * enclosed by it. Unlike collectPresentationsInArea, this does not skip fragments nested in
     * operands.
     */
    private List<IUPresentation> findFragmentsCrossingX(UDiagram diagram, double x) {
            List<IUPresentation> fragments = new ArrayList<IUPresentation>();
            for (Object object : diagram.getPresentations()) {
                if (object instanceof ICombinedFragmentPresentation
                                || object instanceof IInteractionUsePresentation) {
                    IRectPresentation pre = (IRectPresentation) object;
                    if (pre.getMinX() < x && pre.getMaxX() > x) {
                        fragments.add(pre);
                            }
                }
            }
            return fragments;
    }

    // 範囲内に含まれるライフラインを取得する
    private List<IClassifierRolePresentation> findLifelinesInArea(
                    UDiagram aDiagram, Rectangle2D area) {
            // The center x test is inclusive at both edges. Vertically, the lifeline from the
            // head's top to the lifeline's end must overlap the area, and touching counts as
            // overlap.
            List<IClassifierRolePresentation> lifelines = new ArrayList<IClassifierRolePresentation>();
            for (Object obj : aDiagram.getPresentations()) {
                    if (obj instanceof IClassifierRolePresentation) {
                            IClassifierRolePresentation pre = (IClassifierRolePresentation) obj;
                            if (pre.getCenterX() < area.getX()
                                            || pre.getCenterX() > area.getMaxX()) {
                                    continue;
                            } else if (pre.getLocation().y > area.getMaxY()
                                            || pre.getLifelineLocY() + pre.getLifelineLength() < area.getY()) {
                                    continue;
                            }
                            lifelines.add(pre);
                    }
            }
            return lifelines;
    }

        /**
         * シーケンス図にインタラクション呼び出しを作成する。
         *
         * @param aName
         *            インタラクション呼び出しの名前である、nullの場合ダメ。
         * @param aContent
         *            インタラクション呼び出しの引数である、nullの場合ダメ。
         * @param aSequenceDiagram
         *            インタラクション呼び出しの参照先の図形
         * @param aStartPoint
         *            インタラクション呼び出しの開始座標
         * @param aWidth
         *            インタラクション呼び出しの幅
         * @param aHeight
         *            インタラクション呼び出しの長さ
         * @return INodePresentationにキャストされたインタラクション呼び出しのPresentationを返す
         */
        @Override
        public INodePresentation createInteractionUse(String aName,
                        String aContent, ISequenceDiagram aSequenceDiagram,
                        Point2D aStartPoint, double aWidth, double aHeight)
                        throws InvalidEditingException {
                // The start point is checked first, then the name, argument and target diagram
                // through checkInteractionUseTarget. Width and height are not checked and are
                // raised to the minimum size when the presentation is built.
                if (aStartPoint == null) {
                        throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                }
                UDiagram uDiagram = checkInteractionUseTarget(aName,aContent,aSequenceDiagram);

                // インタラクション呼び出しの範囲を定義する
                Rectangle2D.Double frameRect = new Rectangle2D.Double(
                                aStartPoint.getX(), aStartPoint.getY(), aWidth, aHeight);

                // ライフラインを検索する
                List<IClassifierRolePresentation> clsRoles = findLifelinesInArea(uDiagram, frameRect);
                // Same coverage rule as the rectangle-based combined fragment, but here only the
                // found lifelines become the covered list, not the messages or fragments in the
                // area.
                if (clsRoles.isEmpty()) {
                        throw new InvalidEditingException("noLifelineCovered",
                                        "if it covers no Lifeline.");
                }

                // インタラクション呼び出しのPresentationを作成する
                IInteractionUsePresentation pre = createInteractionUsePresentation(
                                aStartPoint.getX(), aStartPoint.getY(), aWidth, aHeight,
                                uDiagram);

                return executeCreateInteractionUse(pre, clsRoles, aStartPoint.getY(), uDiagram,
                                frameRect, aName, aContent, aSequenceDiagram);
        }

        /**
         * シーケンス図にインタラクション呼び出しを作成する。
         *
         * @param aName
         *            インタラクション呼び出しの名前である、nullの場合ダメ。
         * @param anArgument
         *            インタラクション呼び出しの引数である、nullの場合ダメ。
         * @param aSequenceDiagram
         *            インタラクション呼び出しの参照先の図形
         * @param aLifelines
         *            包含されたライフラインの配列
         * @param aYLocation
         *            インタラクション呼び出しの作成する座標。
         * @return INodePresentationにキャストされたインタラクション呼び出しのPresentationを返す
         */
        @Override
        public INodePresentation createInteractionUse(String aName, String anArgument,
                        ISequenceDiagram aSequenceDiagram, ILifeline[] aLifelines,
                        double aYLocation) throws InvalidEditingException {
                // Unlike the rectangle overload, the name, argument and target diagram are checked
                // before the lifelines array.
                UDiagram uDiagram = checkInteractionUseTarget(aName, anArgument,aSequenceDiagram);
                if (aLifelines == null || aLifelines.length == 0) {
                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                }

                // The lifelines are mapped before the transaction check, so an invalid lifeline
                // reports its own error even outside a transaction.
                List<IClassifierRolePresentation> lifelinePres = toLifelinePresentations(
                                aLifelines, uDiagram);

            // トランザクションをcheckする。
            checkTransaction();

                double x;
                double width;
                // One lifeline gives a box 80 wide centered on it, so a center of 200 gives x 160.
                // Several give 75 of margin left of the leftmost center and 30 right of the
                // rightmost, at least 80 wide: centers at 100 and 300 give x 25 and width 305.
                if (lifelinePres.size() == 1) {
                        double centerX = lifelinePres.get(0).getCenterX();
                        width =  80.0;
                        x = centerX - width / 2d;
            } else {
                        double minX = Double.MAX_VALUE;
                        double maxX = -Double.MAX_VALUE;
                        for (IClassifierRolePresentation lifelineP : lifelinePres) {
                                double centerX = lifelineP.getCenterX();
                                minX = Math.min(minX, centerX);
                                maxX = Math.max(maxX, centerX);
                        }
                    x = minX - 75.0;
                        width = Math.max(maxX - minX
                                        + 75.0
                                        + 30.0,
                                        80.0);
            }

                // 作成したい座標から、 インタラクション呼び出しのPresentationを作成する。
                double height = 60.0;
                // The height is fixed at 60 and the top is aYLocation;
                // createInteractionUsePresentation keeps 80 by 60 as the minimum.
                IInteractionUsePresentation pre = createInteractionUsePresentation(
                                x, aYLocation, width, height, uDiagram);

                Rectangle2D.Double frameRect = new Rectangle2D.Double(x,
                                aYLocation, width, height);
                // The given lifelines become the covered list in the given order, passed as a new
                // list.
                return executeCreateInteractionUse(pre, new ArrayList<IClassifierRolePresentation>(
                                lifelinePres), aYLocation, uDiagram, frameRect, aName, anArgument,
                                aSequenceDiagram);
        }

        private INodePresentation executeCreateInteractionUse(IInteractionUsePresentation pre,
                        List<IClassifierRolePresentation> clsRoles, double aStartY, UDiagram uDiagram,
                        Rectangle2D frameRect, String aName, String anArgument,
                        ISequenceDiagram aSequenceDiagram) throws InvalidEditingException {
                // Commandを実行してインタラクション呼び出しを作成する。
                CreateInteractionUseCommand command = new CreateInteractionUseCommand();
                // Covered lifelines, top y, enclosing operand band and diagram are set before
                // execute. Any exception, including BadTransactionException when no transaction is
                // open, is rethrown as InvalidEditingException.
                try {
                        command.setCoveredPresentations(clsRoles);
                        command.setLocationY(aStartY);
                        command.setEnclosingFragment(findCombinedFragmentAt(uDiagram, frameRect));
                        command.setPresentation(pre);
                        command.setDiagram(uDiagram);
                        command.setUseTransaction(false);
                        command.execute();

                        // インタラクション呼び出しのModelElementのNameを設定する
                        if (pre.getModel() != null) {
                                // Name, argument and target are written only when the command
                                // produced a model. The target is the interaction of the given
                                // diagram, and a null diagram leaves the reference unset.
                                ProjectManager projectMgr = ProjectManager.getInstance();
                                JomtEntityStore docEntity = projectMgr.getCurrentStore();

                                SimpleInteractionUse uUse = new SimpleInteractionUse(docEntity,
                                                (UInteractionUse) pre.getModel());
                                uUse.setName(aName);
                                uUse.setArgument(anArgument);
                                if (aSequenceDiagram != null) {
                                    uUse.setRefersTo((UInteraction)((ElementAdapter)aSequenceDiagram.getInteraction()).getUmlElement());
                                }
                        }
                } catch (BadTransactionException e) {
                        throw new InvalidEditingException("badTransaction", "Transaction should be set.");
                } catch (Exception e) {
                        logger.error("error has occurred.", e);
                        throw new InvalidEditingException("hasException", e.getMessage());
                }
                // 作成されたインタラクション呼び出しのPresentationを取得する
                return (INodePresentation) ApiElementConverter.getInstance()
                                .toApiPresentation(pre);
        }

        // 範囲内でインタラクション呼び出しのPresentationを作成する。
        private IInteractionUsePresentation createInteractionUsePresentation(
                        double x, double y, double width, double height,
                        UDiagram uDiagram) {
                // Sizes below 80 by 60 are raised to that minimum; auto-resize is on and depth is
                // one below the diagram's smallest.
                IInteractionUsePresentation pre = new InteractionUsePresentation();
                pre.setLocation(new Pnt2d(x, y));
                pre.setAutoResize(true);
                pre.setWidth(Math.max(width,
                                80.0));
                pre.setHeight(Math.max(height,
                                60.0));
                pre.setDepth(PresentationUtil.getMinDepth(uDiagram) - 1);
                return pre;
        }

        // インタラクション呼び出しのライフライン一覧を取得する
        private List<IClassifierRolePresentation> toLifelinePresentations(
                        ILifeline[] aLifelines, UDiagram uDiagram)
                        throws InvalidEditingException {
                // Each lifeline's first presentation is used and must lie on the current diagram,
                // so a lifeline whose first presentation is on another diagram is rejected.
                // Repeated lifelines are not removed.
                List<IClassifierRolePresentation> lifelinePres = new ArrayList<IClassifierRolePresentation>();
                for (ILifeline lifeline : aLifelines) {
                        if (!(lifeline instanceof ElementAdapter)) {
                                throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                        }
                        UClassifierRole uLifeline = (UClassifierRole) ((ElementAdapter) lifeline).getUmlElement();
                        if (uLifeline == null) {
                                throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                        }
                        List<IUPresentation> presentations = uLifeline.getPresentations();
                        if (presentations == null || presentations.isEmpty()) {
                                throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                        }
                        IClassifierRolePresentation pre = (IClassifierRolePresentation) presentations.get(0);
                    // ダイアグラムをcheckして、現在のダイアグラムであることをcheckする。
                if (pre.getDiagram() != uDiagram) {
                    throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
                    }
                lifelinePres.add(pre);
                }
                return lifelinePres;
        }

    /**
     * ライフラインに状態不変式を作成する。
     *
     * @param aSelectedObject
     *            状態不変式を置くライフライン
     * @param aName
     *            状態不変式の名前である、nullの場合ダメ。
     * @param aCoordinate
     *            状態不変式のy座標
     * @return INodePresentationにキャストされた状態不変式のPresentationを返す
     */
    @Override
    public INodePresentation createStateInvariant(INodePresentation
                    aSelectedObject, String aName, double aCoordinate) throws InvalidEditingException {
        // A null lifeline is reported as "noLifelineCovered", not as a parameter error; a null
        // name and an empty name get separate keys.
        if (aSelectedObject == null) {
            throw new InvalidEditingException("noLifelineCovered", "if it covers no Lifeline.");
        } else if (aName == null) {
                throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        } else if (aName.equals("")) {
                throw new InvalidEditingException("noNameError",
                                "Name of the element should be input.");
        }

        // 現在のダイアグラムを確かめる
        UDiagram uDiagram = prepareDiagram();

        // ダイアグラムをcheckして、現在のダイアグラムと同じであることをcheckする。
        if (aSelectedObject.getDiagram() != getDiagram()) {
                throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
        }

        // The selected node is taken as a lifeline presentation, and its center x positions the
        // invariant.
        IClassifierRolePresentation target = (IClassifierRolePresentation) ((ElementAdapter)aSelectedObject).getUPresentation();

        double width = 60.0;
        double height = 10.0;
        double centerX = target.getCenterX();

        // The invariant starts 60 by 10, centered on the lifeline at the given y (a center of 200
        // gives x 170). The command then fits it to its label and keeps it centered.
        Pnt2d location = new Pnt2d(centerX - width / 2d, aCoordinate);
        IStateInvariantPresentation pre = new StateInvariantPresentation();
        pre.setSize(width, height);
        pre.setLocation(location);
        // Auto-resize is off and depth is one below the diagram's smallest.
        pre.setAutoResize(false);
        pre.setDepth(PresentationUtil.getMinDepth(uDiagram) - 1);
        CreateStateInvariantCommand command = new CreateStateInvariantCommand();
        // Commandを実行して状態不変式を作成する。
        List<IClassifierRolePresentation>sideList = new ArrayList<IClassifierRolePresentation>();
        sideList.add(target);
        // The target lifeline is the only covered presentation, and aCoordinate serves both as the
        // location y and as the command's y.
        try {
            command.setCoveredPresentations(sideList);
            command.setPresentation(pre);
            command.setLocationY(aCoordinate);
            command.setDiagram(uDiagram);
            command.setUseTransaction(false);
            command.execute();
            // The name is applied after execute, on the model the command created; without a model
            // the invariant is returned unnamed.
            if (pre.getModel()!= null) {
                pre.getModel().setNameString(aName);
            }
        } catch (BadTransactionException e) {
            throw new InvalidEditingException("badTransaction", "Transaction should be set.");
        } catch (Exception e) {
            logger.error("error has occurred.", e);
            throw new InvalidEditingException("hasException", e.getMessage());
        }
        // 作成された状態不変式のPresentationを取得する
        return (INodePresentation)ApiElementConverter.getInstance().toApiPresentation(pre);

    }

    /**
     *　ライフラインにインタラクション終了を作成する。
     *
     * @param aSelectedObject
     *            終了させるライフライン
     * @return INodePresentationにキャストされたインタラクション終了のPresentationを返す
    */
    @Override
    public INodePresentation createTermination(INodePresentation
                    aSelectedObject) throws InvalidEditingException {
                // Unlike createStateInvariant, the diagram match is checked before prepareDiagram,
                // so a node from another diagram is reported as "invalidDiagram" before the
                // current diagram itself is checked.
                if (aSelectedObject == null) {
                        throw new InvalidEditingException("noLifelineCovered", "if it covers no Lifeline.");
                }

        // ダイアグラムをcheckして、現在のダイアグラムと同じであることをcheckする。
        if (aSelectedObject.getDiagram() != getDiagram()) {
                throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
        }

        // 現在のダイアグラムを確かめる
        UDiagram uDiagram = prepareDiagram();


        // 対象のライフラインを取得する
        IClassifierRolePresentation target = (IClassifierRolePresentation) ((ElementAdapter)aSelectedObject).getUPresentation();

        double width = 20.0;
        double height = 20.0;
        double centerX = target.getCenterX();
        // The 20 by 20 mark is centered on the lifeline and on its end: a lifeline starting at y
        // 80 with length 300 puts the top at 370, and a center of 200 puts x at 190. No depth is
        // set here, unlike the other created presentations.
        Pnt2d location = new Pnt2d(centerX - width / 2d, target.getLifelineLocation().getY() + target.getLifelineLength() - height / 2);

        ITerminationPresentation pre = new TerminationPresentation();
        pre.setSize(width, height);
        pre.setLocation(location);

        CreateTerminationCommand command = new CreateTerminationCommand();
        // Commandを実行してインタラクション終了を作成する。
        try {
            command.setPresentation(pre);
            command.setDiagram(uDiagram);
            // The command is given the lifeline as well as the diagram, and no transaction of its
            // own.
            command.setLifeline(target);
            command.setUseTransaction(false);
            command.execute();
        } catch (BadTransactionException e) {
            throw new InvalidEditingException("badTransaction", "Transaction should be set.");
        } catch (Exception e) {
            logger.error("error has occurred.", e);
            throw new InvalidEditingException("hasException", e.getMessage());
        }
        // 作成されたインタラクション終了のPresentationを取得する
        return (INodePresentation)ApiElementConverter.getInstance().toApiPresentation(pre);
    }

    /**
     * シーケンス図にメッセージを生成する。
     *
     * @param aName
     *            新規作成したメッセージの名前である、nullの場合ダメ。
     * @param aSource
     *            メッセージの出発位置
     * @param aDestination
     *            メッセージの到着位置
     * @param y
     *            メッセージのY軸の座標
     */
    @Override
    public ILinkPresentation createMessage(String aName, INodePresentation aSource, INodePresentation aDestination, double y)
                    throws InvalidEditingException {
            // メッセージの作成をcheckする
        validateTargetLocation(aSource, y);
        // The source is checked for type, diagram and location at y. The destination must also not
        // be an activation that already has an incoming message.
        validateMessageEndpoint(aDestination, y);

        // 自己メッセージはLifelineのみ許す
        if (aSource == aDestination && !(aSource.getType().equals("Lifeline"))) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

        // Both nodes are taken as ElementAdapter instances, as the validation above already cast
        // them.
        IUPresentation srcPresentation = ((ElementAdapter)aSource).getUPresentation();
        IUPresentation desPresentation = ((ElementAdapter)aDestination).getUPresentation();
        // メッセージのPresentationを作成する。
        List<Point2D> points = new ArrayList<Point2D>();
        // Both ends lie at y. Each end is the node's center x, except that a frame end moves to
        // the frame edge facing the other node: a frame at x 0 and width 400 with a destination
        // centered at 500 starts at 400.
        points.add(new Pnt2d(adjustXForFrame(aSource, getCenterX2(aDestination)), y));
        points.add(new Pnt2d(adjustXForFrameReversed(getCenterX2(aSource), aDestination), y));
        return createMessageLink(new CreateMessageCommand(), aName, srcPresentation, desPresentation, points);
    }

    /**
     * シーケンス図にCreateメッセージを生成する。
     *
     * @param aName
     *            新規作成したCreateメッセージの名前である、nullの場合ダメ。
     * @param aSource
     *            Createメッセージの出発位置
     * @param aDestination
     *            Createメッセージの到着位置
     * @param y
     *            メッセージのY軸の座標
     */
    @Override
    public ILinkPresentation createCreateMessage(String aName, INodePresentation aSource, INodePresentation aDestination, double y)
                    throws InvalidEditingException {
            // Createメッセージの作成をcheckする
        validateTargetLocation(aSource, y);
        // The destination may only be a lifeline or an activation; the source keeps the default
        // allowed types.
        validateMessageEndpoint(aDestination, y, "Lifeline", "Activation");

        IUPresentation srcPresentation = ((ElementAdapter)aSource).getUPresentation();
        IUPresentation desPresentation = ((ElementAdapter)aDestination).getUPresentation();
        // Createメッセージの端点を求める
        List<Point2D> points = new ArrayList<Point2D>();
        points.add(new Pnt2d(adjustXForFrame(aSource, getCenterX2(aDestination)), y));
        points.add(new Pnt2d(adjustXForFrameReversed(getCenterX2(aSource), aDestination), y));
        // Createメッセージを作成する。
        return createMessageLink(new CreateCreateMessageCommand(), aName, srcPresentation, desPresentation, points);
    }

    /**
     * シーケンス図にDestroyメッセージを生成する。
     *
     * @param aName
     *            新規作成したDestroyメッセージの名前である、nullの場合ダメ。
     * @param aSource
     *            Destroyメッセージの出発位置
     * @param aDestination
     *            Destroyメッセージの到着位置
     * @param y
     *            メッセージのY軸の座標
    */
    @Override
    public ILinkPresentation createDestroyMessage(String aName, INodePresentation aSource, INodePresentation aDestination, double y)
                    throws InvalidEditingException {
            // Destroyメッセージの作成をcheckする
        validateTargetLocation(aSource, y);
        // Only a lifeline may receive a destroy message.
        validateMessageEndpoint(aDestination, y, "Lifeline");

        IUPresentation srcPresentation = ((ElementAdapter)aSource).getUPresentation();
        IUPresentation desPresentation = ((ElementAdapter)aDestination).getUPresentation();
        // Destroyメッセージの端点を求める
        List<Point2D> points = new ArrayList<Point2D>();
        points.add(new Pnt2d(adjustXForFrame(aSource, getCenterX2(aDestination)), y));
        points.add(new Pnt2d(adjustXForFrameReversed(getCenterX2(aSource), aDestination), y));
        // Destroyメッセージを作成する。
        return createMessageLink(new CreateDestroyMessageCommand(), aName, srcPresentation, desPresentation, points);
    }

    /**
     * シーケンス図にReturnメッセージを生成する。
     *
     * @param aName
     *            新規作成したReturnメッセージの名前である、nullの場合ダメ。
     * @param aInvokeMessage
     *            対応する呼び出しメッセージ
     */
    @Override
    public ILinkPresentation createReturnMessage(String aName, ILinkPresentation aInvokeMessage)
                    throws InvalidEditingException {
            // 呼び出しメッセージをcheckする
            validateTarget(aInvokeMessage, "Message");
            // The invoking presentation must be typed "Message" and lie on the current diagram.
            // Asynchronous, found and lost messages are refused.
            IMessage invoked = (IMessage) aInvokeMessage.getModel();
            IMessagePresentation invokedPre = (IMessagePresentation) ((ElementAdapter)aInvokeMessage).getUPresentation();
            if (invoked.isAsynchronous()
                            ||  invokedPre.isFoundMsgPresentation()
                            ||  invokedPre.isLostMsgPresentation()) {
                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }
            // 出発、到着はちょうど元のメッセージと逆にする。
            IUPresentation source = invokedPre.getTargetPresentation();
            IUPresentation destination = invokedPre.getSourcePresentation();
            // returnメッセージを作成する。
            return createMessageLink(new CreateReturnMessageCommand(), aName, source, destination, null);
    }

    /**
     * シーケンス図にLostメッセージを生成する。
     *
     * @param aName
     *            新規作成したLostメッセージの名前である、nullの場合ダメ。
     * @param aSource
     *            出発位置
     * @param aEndPoint
     *            到着位置
     */
    @Override
    public ILinkPresentation createLostMessage(String aName, INodePresentation aSource, Point2D aEndPoint)
                    throws InvalidEditingException {
            // The end point is required, and the source is validated at the end point's y. The
            // destination is null; both points share that y, the first at the source center or,
            // for a frame, at the frame edge facing the end point.
            if (aEndPoint == null) {
                     throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }
            // Lostメッセージの作成をcheckする
            validateTargetLocation(aSource, aEndPoint.getY());
            IUPresentation srcPresentation = ((ElementAdapter)aSource).getUPresentation();
            // Lostメッセージの端点を求める
            List<Point2D> points = new ArrayList<Point2D>();
            points.add(new Pnt2d(adjustXForFrame(aSource, aEndPoint.getX()), aEndPoint.getY()));
            points.add(new Pnt2d(aEndPoint.getX(),  aEndPoint.getY()));
            // Lostメッセージを作成する。
            return createMessageLink(new CreateMessageCommand(), aName, srcPresentation, null, points);
    }

    /**
     * シーケンス図にFoundメッセージを生成する。
     *
     * @param aName
     *            新規作成したFoundメッセージの名前である、nullの場合ダメ。
     * @param aStartPoint
     *            Foundメッセージの出発位置
     * @param aDestination
     *            Foundメッセージの到着位置
     */
    @Override
    public ILinkPresentation createFoundMessage(String aName, Point2D aStartPoint, INodePresentation aDestination)
                    throws InvalidEditingException {
            // The start point is required; the destination is validated as a message endpoint at
            // the start point's y, and the source is null.
            if (aStartPoint == null) {
                     throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }

            // Foundメッセージの作成をcheckする
        validateMessageEndpoint(aDestination, aStartPoint.getY());
        IUPresentation desPresentation = ((ElementAdapter)aDestination).getUPresentation();
        // Foundメッセージの端点を求める
        List<Point2D> points = new ArrayList<Point2D>();
        // Both points share the start y: the first is the start point, the second the destination
        // center or, for a frame, its edge facing the start point.
        points.add(new Pnt2d(aStartPoint.getX(), aStartPoint.getY()));
        points.add(new Pnt2d(adjustXForFrameReversed(aStartPoint.getX(), aDestination), aStartPoint.getY()));
        // Foundメッセージを作成する。
        return createMessageLink(new CreateMessageCommand(), aName, null, desPresentation, points);
    }

    @Override
    protected IPresentation checkPresentation(IPresentation pre) throws InvalidEditingException {
            // Activation and frame presentations are refused with "illegalModelType" before the
            // inherited checks; null passes straight to the superclass.
            if (pre != null) {
                String type = pre.getType();
                if ("Activation".equals(type) || "Frame".equals(type)) {
                    throw new InvalidEditingException("illegalModelType", "Please check the model type.");
                }
            }
            return super.checkPresentation(pre);
    }

    private double adjustXForFrame(INodePresentation node, double x) {
            // Returns the node's center x; for a frame it returns the left edge when the center is
            // at or right of x and the right edge otherwise. A frame at x 0 with width 400 and x
            // 100 gives 0.
            double centerX = getCenterX2(node);
            if (node.getType().equals("Frame")) {
                    if (centerX >= x) {
                        centerX -= node.getWidth() / 2d;
            } else {
                    centerX += node.getWidth() / 2d;
            }
    }
            return centerX;
    }

        private double adjustXForFrameReversed(double x, INodePresentation node) {
                // Same edge rule as adjustXForFrame, taking the other x first and the node second.
                double centerX = getCenterX2(node);
                if (node.getType().equals("Frame")) {
                        if (centerX >= x) {
                                centerX -= node.getWidth() / 2d;
                        } else {
                                centerX += node.getWidth() / 2d;
                        }
                }
                return centerX;
        }

        private void validateTarget(IPresentation pre, String... allowedTypes)
                        throws InvalidEditingException {
                // With no allowed types given, lifelines, activations, frames and interaction uses
                // are accepted. Null, or any other type string, is a parameter error.
                String[] types = allowedTypes.length == 0 ?
                                                new String[] {"Lifeline", "Activation", "Frame", "InteractionUse"} :
                                                allowedTypes;
            if (pre == null || !Arrays.asList(types).contains(pre.getType())) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                    // An activation with no father, or whose model is a gate, cannot be a message
                    // end.
                    if (((ElementAdapter) pre).getUPresentation() instanceof IActivationPresentation) {
                            IActivationPresentation actPre = (IActivationPresentation) ((ElementAdapter) pre).getUPresentation();
                            if (actPre.getFather() == null || actPre.getModel() instanceof UGate) {
                                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                        }
                }
                    // The element must lie on the editor's current diagram.
                    if ((pre.getDiagram() != getDiagram())) {
                            throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
                    }
        }

        private void validateTargetLocation(IPresentation pre, double y, String... allowedTypes)
                        throws InvalidEditingException {
                // Activations accept any y. Lifelines must pass isLocationWithinLifeline, reported
                // as "locationError"; interaction uses need y inside their vertical range,
                // reported as "parameterError"; frames are not checked for y.
                validateTarget(pre, allowedTypes);
                IUPresentation uPre = ((ElementAdapter) pre).getUPresentation();
                if (uPre instanceof IActivationPresentation) {
                            return;
                    } else if (uPre instanceof IClassifierRolePresentation) {
                    IClassifierRolePresentation crp = (IClassifierRolePresentation) uPre;
                        if (!isLocationWithinLifeline(crp, y)) {
                                throw new InvalidEditingException("locationError",
                                                "Specified location is above the valid range.");
                        }
                } else if (uPre instanceof IInteractionUsePresentation) {
                    IInteractionUsePresentation iurp = (IInteractionUsePresentation) uPre;
                        if (y < iurp.getMinY() || y > iurp.getMaxY()) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
                }
        }

        private boolean isLocationWithinLifeline(IClassifierRolePresentation crp, double y) {
                        // A y above the lifeline start, above the bottom of a create activation,
                        // or below the top of a destroy activation is refused. With a lifeline
                        // starting at 80 and a create activation ending at 120, y 100 is refused
                        // and y 150 accepted.
                        if (y < crp.getLifelineLocation().getY()) {
                                return false;
                        }
                IActivationPresentation ap1 = crp.getCreateActivation();
                        if (ap1 != null && y < ap1.getMaxY()) {
                                return false;
                        }
                IActivationPresentation ap2 = crp.getDestroyActivation();
                        if (ap2 != null && y > ap2.getMinY()) {
                    return false;
                        }
                return true;
        }

        private void validateMessageEndpoint(IPresentation pre, double y, String... allowedTypes)
                        throws InvalidEditingException {
                // On top of the location check, an activation that already has an incoming message
                // cannot receive another.
                validateTargetLocation(pre, y, allowedTypes);
                IUPresentation uPre = ((ElementAdapter) pre).getUPresentation();
                if (pre.getType().equals("Activation") &&
                                !((IActivationPresentation) uPre).getAllIncomeMessages().isEmpty()) {
                            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
        }

        private ILinkPresentation createMessageLink(CreateMessageCommand command, String aName,
                        IUPresentation srcPresentation, IUPresentation desPresentation, List<Point2D> points)
                        throws InvalidEditingException {
                        // Null names and names containing a line break are refused here, after the
                        // callers have checked the ends, so a bad end is reported before a bad
                        // name.
                        if (aName == null || JomtUtilities.containsLineBreak(aName)) {
        throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
                        // The ends were only compared with getDiagram() so far; this checks the
                        // current diagram's type and editability.
                        UDiagram uDiagram = prepareDiagram();
        ProjectManager projectMgr = ProjectManager.getInstance();
                JomtEntityStore docEntity = projectMgr.getCurrentStore();

                        // メッセージのPresentationを作成する。
        IMessagePresentation pre = new MessagePresentation();
            // Stereotype and constraint visibility follow the application preferences at the
            // moment of creation.
            pre.setStereotypeVisibility(AppContext.preferences.getBoolean("uml.message.stereotype_visibility"));
        pre.setConstraintVisibility(AppContext.preferences.getBoolean("uml.message.constraint_visibility"));
        // Both ends use 0.5, 0.5, and the depth is one below the diagram's smallest.
        pre.setSourceEnd(0.5, 0.5);
        pre.setTargetEnd(0.5, 0.5);
        pre.setDepth(PresentationUtil.getMinDepth(uDiagram) - 1);

        // Commandを実行してメッセージを作成する。
        try {
            command.setPresentation(pre);

            // メッセージを囲むコンバインドフラグメントを探す
            ICombinedFragmentPresentation fragment = findEnclosingFragment(srcPresentation, desPresentation, points);
            // The enclosing fragment is chosen from the ends and points before execute; null means
            // the message goes in no fragment.
            command.setEnclosingFragment(fragment);
            command.setTarget(desPresentation);
            command.setSource(srcPresentation);
            command.setDiagram(uDiagram);
            command.setPoints(points);
            command.setUseTransaction(false);
            command.execute();

            // メッセージのModelElementのNameを設定する
            if (pre != null && pre.getModel() != null) {
                // The name is set through SimpleMessage after execute, once the model exists.
                new SimpleMessage(docEntity, ((UMessage) pre.getModel())).setName(aName);
            }

        } catch (BadTransactionException e) {
            throw new InvalidEditingException("badTransaction", "Transaction should be set.");
        } catch (Exception e) {
            logger.error("error has occurred.", e);
            throw new InvalidEditingException("hasException", e.getMessage());
        }
        // 作成されたメッセージのPresentationを取得する
        return (ILinkPresentation) ApiElementConverter.getInstance().toApiPresentation(pre);
   }

        private ICombinedFragmentPresentation findEnclosingFragment(IUPresentation srcPresentation,
                        IUPresentation desPresentation, List<Point2D> points) {
                        // A message to or from a frame gets no enclosing fragment.
                        if ((srcPresentation instanceof IFramePresentation) || (desPresentation instanceof IFramePresentation)) {
                                return null;
        }
            IClassifierRolePresentation srcLifelinePre = getLifelineOf(srcPresentation);
                IClassifierRolePresentation desLifelinePre = getLifelineOf(desPresentation);
            // 送信元と受信先のライフラインを覆うフラグメントを求める
            List<UInteractionFragment> commonFragment = new ArrayList<UInteractionFragment>();
            // The candidates are the fragments covering the source lifeline, narrowed to those
            // also covering the destination lifeline. With no source lifeline, as for found
            // messages, the list stays empty; with no destination lifeline, as for lost messages,
            // the source's fragments are kept.
            if (srcLifelinePre != null) {
                    commonFragment.addAll(srcLifelinePre.getClassifierRole().getConveredBy());
        }
            if (desLifelinePre != null) {
                    commonFragment.retainAll(desLifelinePre.getClassifierRole().getConveredBy());
        }

            // メッセージの両端を含むコンバインドフラグメントのうち最も内側のものを探す
            List<ICombinedFragmentPresentation> fragmentPres = new ArrayList<ICombinedFragmentPresentation>();
            // Each candidate's first presentation must contain both message points, and the
            // innermost of those is picked.
            for (UInteractionFragment obj : commonFragment) {
                if (obj instanceof UCombinedFragment && !obj.getPresentations().isEmpty()) {
                    ICombinedFragmentPresentation pre = (ICombinedFragmentPresentation) obj.getPresentations().get(0);
                    Rectangle2d rect = pre.getRect();
                    if (rect.contains(points.get(0)) && rect.contains(points.get(1))) {
                        fragmentPres.add(pre);
                            }
                }
            }
            return pickTopmostFragment(fragmentPres);
        }

        private IClassifierRolePresentation getLifelineOf(IUPresentation presentation) {
                        // A lifeline returns itself; an interaction use or activation walks up
                        // through getServer(0) until a lifeline is reached. Anything else, or a
                        // chain that ends before a lifeline, gives null.
                        if (presentation instanceof IClassifierRolePresentation) {
                                return (IClassifierRolePresentation) presentation;
                        }
                        if (presentation instanceof IInteractionUsePresentation ||
                                        presentation instanceof IActivationPresentation) {
                                IUPresentation parent = presentation.getServer(0);
                                while (parent != null) {
                                        if (parent instanceof IClassifierRolePresentation) {
                                                return (IClassifierRolePresentation) parent;
                                            }
                                            parent = parent.getServer(0);
                                    }
                }
                        return null;
        }

    private double getCenterX2(INodePresentation node) {
            // Center x from location and width: x 100 and width 40 give 120.
            return node.getLocation().getX() + node.getWidth() / 2d;
    }


    /**
     * コンバインドフラグメントの各インタラクションオペランドの対象を設定する
     *
     * @param aParentPresentations
     *            コンバインドフラグメントのPresentation
     * @param aSelectedElements
     *            オペランドごとの対象Presentationの配列
     */
    @Override
    public void setInteractionOperandTargets(INodePresentation aParentPresentations, IPresentation[][] aSelectedElements) throws InvalidEditingException {
            // Replaces the content of every operand at once: row i lists the elements for operand
            // i, and the row count must equal the fragment's operand count.
            if (aSelectedElements == null || aSelectedElements.length == 0) {
                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }
            ICombinedFragmentPresentation parent = getCombinedFragmentPresentation(aParentPresentations);
            UCombinedFragment combinedFragment = (UCombinedFragment) parent.getModel();
            List<UInteractionOperand> operandsList = combinedFragment.getOperands();
            if (aSelectedElements.length != operandsList.size()) {
                    throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
            }
            // Shared by all rows, so an element named in two rows is refused.
            HashSet<IPresentation> uniqueSelected = new HashSet<IPresentation>();
            List<List<IUPresentation>> presentationLists = new ArrayList<List<IUPresentation>>();
            for (int i = 0; i < aSelectedElements.length; i++) {
                    presentationLists.add(collectOperandPresentations(aSelectedElements[i], combinedFragment, uniqueSelected));
            }
            double cfTop = parent.getLocation().y;
            double cfHeight = parent.getHeight();
        int operandCount = operandsList.size();
            double[] minYs = new double[operandCount];
            double[] maxYs = new double[operandCount];
            // Empty rows keep their sentinels, which the divider rules below use to fall back to
            // other sources.
            for (int i = 0; i < operandCount; i++) {
                    minYs[i] = Double.MAX_VALUE;
                    maxYs[i] = -Double.MAX_VALUE;
                    for (IUPresentation presentation : presentationLists.get(i)) {
                            Rectangle2D rect = getBounds(presentation);
                            minYs[i] = Math.min(minYs[i], rect.getMinY());
                            maxYs[i] = Math.max(maxYs[i], rect.getMaxY());
                    }
            }
            // There is one divider per pair of adjacent operands, measured from the fragment top.
            // Divider i sits 30 below the lowest element of operand i, else 30 above the highest
            // element of operand i+1, else where it already was, else at an even split. With the
            // top at 100 and operand 0 ending at 180 the divider is at 110; three empty operands
            // in a height of 300 split at 100 and 200.
            double[] offsets = new double[operandCount - 1];
            for (int i = 0; i < operandCount - 1; i++) {
                    if (maxYs[i] > -Double.MAX_VALUE) {
                            offsets[i] = maxYs[i] - cfTop + 30.0;
                    } else if (minYs[i + 1] < Double.MAX_VALUE) {
                            offsets[i] = minYs[i + 1] - cfTop - 30.0;
                    } else if (i < parent.getOperandOffsets().size()) {
                            offsets[i] = parent.getOperandOffset(i + 1);
                    } else {
                        offsets[i] = cfHeight * (i + 1d) / operandCount;
                    }
            }
            // A forward pass pushes each divider at least 10 below the previous one, and the first
            // at least 10 below the label: label height 20 with offsets 15 and 25 gives 30 and 40.
            double previousBottom = parent.getLabelHeight();
            for (int i = 0; i < offsets.length; i++) {
                    if (offsets[i] < previousBottom + 10.0) {
                                offsets[i] = previousBottom + 10.0;
                        }
                    previousBottom = offsets[i];
            }
            for (int i = 1; i < offsets.length; i++) {
                    if (offsets[i] <= offsets[i - 1]) {
                        throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
                    }
            }

            // All elements are checked against their new bands before any change, so a location
            // error leaves the fragment and its operands as they were.
            layoutOperands(parent, offsets, presentationLists);

            try {
                    JomtEntityStore docEntity = ProjectManager.getInstance().getCurrentStore();
                    for (int i = 0; i < offsets.length; i++) {
                            // Dividers are written starting at index 1.
                            parent.setOperandOffset(i + 1, offsets[i]);
                        }
                        List<IUPresentation> allPresentations = new ArrayList<IUPresentation>();
                    for (List<IUPresentation> presentations : presentationLists) {
                        allPresentations.addAll(presentations);
                            }
                        Set<UInteractionFragment> fragmentModels = collectFragmentModels(allPresentations);
                        // The parent's sub-elements are cleared and rebuilt from the new rows;
                        // messages held by a selected nested fragment are again left where they
                        // are.
                        parent.removeAllSubElements();
                        for (int i = 0; i < operandCount; i++) {
                                    UInteractionOperand operand = operandsList.get(i);
                                    SimpleInteractionOperand uOperand = new SimpleInteractionOperand(docEntity, operand);
                                    addPresentationsToOperand(uOperand, presentationLists.get(i),
                                                    fragmentModels, parent);
                                }
                        // The last operand's top is its divider, or the label height for a single
                        // operand. Only the last row's lowest element drives the height, so an
                        // empty last row leaves the height as it is.
                        double maxInteractionY = offsets.length > 0 ? offsets[offsets.length - 1] : parent.getLabelHeight();
                            double[] minMaxX = { Double.MAX_VALUE, -Double.MAX_VALUE };
                        for (List<IUPresentation> presentations : presentationLists) {
                                for (IUPresentation presentation : presentations) {
                                                accumulateXRange(presentation, minMaxX);
                                        }
                                            }
                        resizeCombinedFragment(parent, maxInteractionY, maxYs[operandCount - 1], minMaxX);
            } catch (BadTransactionException e) {
                        throw new InvalidEditingException("badTransaction", "Transaction should be set.");
    } catch (Exception e) {
        logger.error("error has occurred.", e);
                        throw new InvalidEditingException("hasException", e.getMessage());
    }
}

        // 各オペランドの範囲に要素が収まっているかをcheckする
        private void layoutOperands(ICombinedFragmentPresentation parent,
                        double[] offsets, List<List<IUPresentation>> presentationLists)
                        throws InvalidEditingException {
                // Operand i runs from the previous divider, or the label bottom for the first, to
                // its own divider, or the fragment bottom for the last. With top 100, label 20,
                // one divider at 110 and height 300, the bands are 120 to 210 and 210 to 400.
                UCombinedFragment combinedFragment = (UCombinedFragment) parent.getModel();
                List<UInteractionOperand> operands = combinedFragment
                                .getOperands();
                double parentTop = parent.getLocation().y;
                // Holds the models of every selected element, so reassigned elements are checked
                // only against their new band and not against the operand they leave.
                Set<Object> allModels = collectOperandModels(
                                presentationLists);
                for (int i = 0; i < operands.size(); i++) {
                    UInteractionOperand operand = operands.get(i);
                    double operandTop = parentTop
                                    + (i == 0 ? parent.getLabelHeight() : offsets[i - 1]);
                    double operandBottom = parentTop
                                    + (i < offsets.length ? offsets[i] : parent.getHeight());
                    if (presentationLists != null && i < presentationLists.size()) {
                            for (IUPresentation presentation : presentationLists.get(i)) {
                                            checkInRange(presentation, operandTop, operandBottom);
                                    }
                    }
                    // Elements already in the operand that appear in no row must still fit the
                    // operand's new band.
                    checkOperandRange(operand, allModels, operandTop, operandBottom);
                }
        }

        private Set<Object> collectOperandModels(
                        List<List<IUPresentation>> presentationLists) {
                // Returns an empty set for a null list.
                Set<Object> models = new HashSet<Object>();
                if (presentationLists == null) {
                    return models;
                }
                for (List<IUPresentation> presentations : presentationLists) {
                        for (IUPresentation presentation : presentations) {
                            models.add(presentation.getModel());
                        }
                }
                return models;
        }

        private void checkInRange(IUPresentation presentation, double minY, double maxY)
                        throws InvalidEditingException {
            // Both band edges are inclusive, so an element touching a divider still fits.
            Rectangle2D rect = getBounds(presentation);
            if (rect.getMinY() < minY || rect.getMaxY() > maxY) {
                                throw new InvalidEditingException("locationError",
                                                "Specified location is above the valid range.");
            }
    }


    @SuppressWarnings("unchecked")
    private void checkOperandRange(UInteractionOperand operand, Set<Object> allModels, double minY, double maxY)
                    throws InvalidEditingException {
            // Checks the operand's messages and fragments that are not being reassigned; for
            // fragments, only presentations on the current diagram are checked.
            List<UMessage> messages = operand.getMessages();
            for (UMessage uMessage : messages) {
            if (allModels.contains(uMessage)) {
            continue;
                }
                    List<IUPresentation>  presentations = uMessage.getPresentations();
                    for (Object object : presentations) {
                            if (object instanceof IMessagePresentation) {
                                    checkInRange((IMessagePresentation)object, minY, maxY);
                    }
            }
                }
                List<UInteractionFragment> frags = operand.getFragments();
                for (UInteractionFragment frag : frags) {
                if (allModels.contains(frag)) {
                                continue;
                        }
                        for (Object obj : frag.getPresentations()) {
                                if (!(obj instanceof IUPresentation)) {
                                        continue;
                                }
                    IUPresentation presentation = (IUPresentation)obj;
                    // The current diagram is compared through its underlying UML element, because
                    // the presentation reports the internal diagram.
                    if (presentation.getDiagram() != ((ElementAdapter) getDiagram()).getUmlElement()) {
                                        continue;
                                    }
                                    checkInRange((IUPresentation)obj, minY, maxY);
                            }
                }
        }
}
