/*
 * Drives the small icon buttons that diagram elements show on the canvas: it decides which element
 * near the cursor shows its buttons, and it runs a button's action on press, release or drag. A
 * press that lands on a button records it in hitTarget and its owner in container and sets
 * pressing; the next qualifying release or drag goes through dispatchHit, which runs the action
 * and clears pressing. mouseMoved rebuilds the hover state held in hoveredButton and
 * hoverCandidates, which collectHits fills as a side effect and clearHover and releaseHover hide
 * again. DragState is shared static state that press sets and clearHover resets. suppressClick and
 * lastActionTime let mouseClicked swallow the second click of a double-click that has already
 * fired an action.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.view.swing.MouseEventUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jutil.DiagramUIUtil;
import JP.co.obnevio.caddies.jomt.jutil.DragState;
import JP.co.obnevio.caddies.jomt.jviewElement.ActivationElement;
import JP.co.obnevio.caddies.jomt.jviewElement.FoldableElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.ExpandableElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.LinkElement;
import JP.co.obnevio.caddies.jomt.jviewElement.MMTopicElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import unnamed.ButtonElement;
import unnamed.DiagramElement;
import unnamed.HitTestElement;
import unnamed.ModeGuard;

/**
 * ボタンモードクラス。
 *
 */
public class IconButtonMode extends DiagramMode {
    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(IconButtonMode.class);

    /**
     * Set only in press when a ButtonElement is hit, so a press that hits nothing leaves the
     * previous button here; mouseReleased and dispatchHit check it for null before use.
     */
    private ButtonElement hitTarget;
    /**
     * Owner of hitTarget taken at press time; activateButton selects it and showMenu opens the
     * popup menu for it.
     */
    private DiagramElement container;
    /**
     * True from a press on a button until its action is dispatched, so later release or drag
     * events of the same gesture cannot fire the action a second time.
     */
    private boolean pressing;
    /**
     * View whose buttons mouseMoved last made visible; clearHover hides them and sets this back to
     * null.
     */
    private DiagramElementView hoveredButton = null;
    /**
     * Maps each DiagramElementView to its IUPresentation, for views near the cursor that own a
     * ButtonElement child; mouseMoved clears it and collectHits refills it.
     */
    private Map hoverCandidates = new HashMap();
    /**
     * マウスのダブルクリックイベント処理用フラグ。
     */
    private boolean suppressClick = false;

    /**
     * マウスのダブルクリックイベント処理用忘れタイマー。
     */
    private long lastActionTime = 0;

    /**
     * While ModeGuard.disabled is set no press is handled, and only a press with click count 1 can
     * start a button interaction.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (ModeGuard.disabled) {
            return;
        }
        switch (evt.getClickCount()) {
        case 1:
            press(evt);
            break;
        default:
            if (evt.getModifiers() != InputEvent.BUTTON1_MASK) {
                return;
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {

        // マウスイベント忘れタイマー判定
        if (System.currentTimeMillis() - lastActionTime > 1000) {
            // Once more than 1000 ms have passed since the last fired action the suppression flag
            // expires, so a later unrelated click is not swallowed; when lastActionTime is 0 the
            // difference is always above 1000 and this reset does no harm.
            suppressClick = false;
            lastActionTime = 0;
        }

        // イベント発行
        if (MouseEventUtil.isLeftButton(evt)) {
            // A left-button release is a non-drag dispatch, so the button's required click count
            // is checked in dispatchHit.
            dispatchHit(evt, false);
        }

        // When the cursor is over a region of a hit-test button other than its main action, the
        // hover state is kept; resolveTarget also marks DragState as switched in that case.
        if (hitTarget != null && hitTarget.getAction() != resolveTarget(evt)) {
            return;
        }
        clearHover();
    }

    private void clearHover() {
        // A repaint is only worth posting when some buttons were actually visible, which avoids
        // queueing a redraw on every release over an empty canvas.
        boolean hadHover = !hoverCandidates.isEmpty() || hoveredButton != null;
        if (hoveredButton != null) {
            hoveredButton.hideButtons();
            hoveredButton = null;
        }
        releaseHover(hoverCandidates);
        hoverCandidates.clear();
        // DragState is reset together with the hover state, so a finished gesture does not leave
        // canShowButtons reporting an active drag.
        DragState.reset();
        if (hadHover) {
            postDeferredAction();
        }
    }

    /**
     * キャンバスの再描画を遅延実行で予約する。
     */
    private void postDeferredAction() {
        DeferredAction deferredAction = new DeferredAction(this);
        diagramView.postAction(deferredAction);
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        // A left-button drag that starts on a button either fires the action or starts a normal
        // element drag, as decided in dispatchHit.
        if (MouseEventUtil.isLeftButton(evt)) {
            dispatchHit(evt, true);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {

        // マウスのダブルクリック対応（ダブルクリック判別⇒第２イベント破棄
        if (evt.getClickCount() >= 2 && evt.getClickCount() % 2 == 0 && suppressClick) {
            // Only even click counts (2, 4, ...) are consumed while the flag is set, which drops
            // the second click of a double-click whose first release already ran an action; the
            // flag is then cleared.
            evt.consume();
            suppressClick = false;
            lastActionTime = 0;
        }
    }

    /**
     * マウスボタンが押下されたとき。
     *
     * @param evt
     */
    private void press(MouseEvent evt) {
        // Cleared first so that a press which misses every button leaves no pending dispatch from
        // an earlier gesture.
        pressing = false;
        List rawHits = findElementsAt(evt, FIND_BUTTONS, false);
        // Of all buttons found at the point, only those that contain it and share the smallest
        // distance to it are kept, and pickElement chooses one of them.
        List hits = filterNearest(evt, rawHits);
        if (hits == null || hits.size() < 1) {
            return;
        }
        DiagramElement hit = pickElement(hits);
        if (hit instanceof ButtonElement) {
            hitTarget = (ButtonElement) hit;
            container = hitTarget.getOwner();
            // Buttons that carry several action regions register the press with DragState, so
            // resolveTarget and later drag handling know which button and event started the
            // gesture.
            if (hit instanceof HitTestElement) {
                DragState.reset();
                DragState.setTarget((HitTestElement) hitTarget);
                DragState.setPressEvent(evt);
            }
            pressing = true;
            // Consuming the press keeps other canvas handlers from treating it as a press on the
            // element behind the button.
            evt.consume();
        }
    }

    /**
     * マウス位置に最も近いボタン要素のみを返す。
     *
     * @param evt MouseEvent
     * @param hits マウスヒット判定された対象ボタンリスト
     * @return マウス位置に最も近いボタン要素のリスト
     */
    private List filterNearest(MouseEvent evt, List hits) {
        // Keeps the nearest containing buttons and every tie. Example: A at distance 3, then B at
        // 1, then C at 1 gives [A], then [B], then [B, C]; -1 only marks an empty list and is
        // never compared.
        List nearest = new ArrayList();
        double nearestDistance = -1;
        double x1 = converter.toModelX(evt.getX());
        double y1 = converter.toModelY(evt.getY());
        for (Iterator i = hits.iterator(); i.hasNext();) {
            DiagramElement hit = (DiagramElement) i.next();
            if (!(hit instanceof ButtonElement)) {
                continue;
            }
            ButtonElement buttonElem = (ButtonElement) hit;
            if (!buttonElem.contains(x1, y1)) {
                continue;
            }
            // A button listed twice in the hits is counted once.
            if (nearest.contains(buttonElem)) {
                continue;
            }
            double currentDistance = buttonElem.distanceTo(x1, y1);
            if (nearest.isEmpty()) {
                nearest.add(buttonElem);
                nearestDistance = currentDistance;
            } else {
                if (nearestDistance == currentDistance) {
                    nearest.add(buttonElem);
                } else if (nearestDistance > currentDistance) {
                    nearest.clear();
                    nearest.add(buttonElem);
                    nearestDistance = currentDistance;
                }
            }
        }
        return nearest;
    }

    /**
     * キャンバス上のボタンアクションを実行する。
     * @param evt
     *            MouseEvent
     * @param dragged
     *            boolean
     */
    private void dispatchHit(MouseEvent evt, boolean dragged) {
        // Hit tests run in model coordinates, so the view point is converted through the converter
        // first.
        final double x = converter.toModelX(evt.getX());
        final double y = converter.toModelY(evt.getY());

        // Nothing happens unless the last press landed on a button and its action has not been
        // dispatched yet.
        if (hitTarget != null && pressing) {
            // 単独マウスボタンリリースイベントまたは、ドラッグイベントを判定条件とする
            // 前者の場合、クリックボタンの回数が設定されたボタンカウントに満たない場合イベントを同時発行しない
            if (dragged || evt.getClickCount() >= hitTarget.getClickCount()) {
                // Leaving the button returns without clearing pressing, so dragging back inside
                // the button in the same gesture can still fire it.
                if (!hitTarget.contains(x, y)) {
                    return;
                }

                if (hitTarget.hasDualAction()) {
                    dispatchByMode(evt, dragged); // singleButton/dualButtonの処理
                } else {
                    // For a single-action button a drag starts an ordinary drag and ends the press
                    // without running the action.
                    if (dragged) {
                        DiagramUIUtil.beginDrag(evt);
                        pressing = false;
                        return;
                    }
                    // The owning element is selected and activated before the button's action
                    // runs.
                    activateButton(); // containerのactivate
                    fireAction(evt); // singleButtonの処理
                }
                pressing = false;
                evt.consume();
            }
            // Events inside the button are consumed even when the click count is not reached yet,
            // so they do not fall through to the element underneath.
            if (hitTarget.contains(x, y)) {
                evt.consume();
            }
        }
    }

    /**
     * With an event and a hit-test button the action under the point is returned, and a result
     * other than the main action marks the drag as switched; with a null event or a plain button
     * the main action is returned. hitTarget must not be null here.
     */
    private ActionAdapter resolveTarget(MouseEvent evt) {
        ActionAdapter target;
        if (evt != null && hitTarget instanceof HitTestElement) {
            final double x = converter.toModelX(evt.getX());
            final double y = converter.toModelY(evt.getY());
            target = ((HitTestElement) hitTarget).getActionAt(new Pnt2d(x, y));
            if (target != hitTarget.getAction()) {
                DragState.setSwitched(true);
            }
        } else {
            target = hitTarget.getAction();
        }
        return target;
    }

    private DiagramElementView asButton(DiagramElement element) {
        if (element instanceof DiagramElementView) {
            return (DiagramElementView) element;
        } else {
            return null;
        }
    }

    /**
     * Passes a null event to resolveTarget, so the main action always runs here whatever region is
     * under the cursor; the mouse event id becomes the ActionEvent id.
     */
    private void fireAction(MouseEvent evt) {
        int id = evt.getID();
        performAction(resolveTarget((MouseEvent) null), id);
    }

    private void performAction(ActionAdapter target, int id) {
        // The mode itself is the ActionEvent source, and the command comes from the action
        // adapter.
        target.actionPerformed(new ActionEvent(this, id, target.getCommand()));

        // マウスのダブルクリック対応（クリックアクション実行後にフラグ設定）
        suppressClick = true;
        // Arming suppressClick right after an action lets mouseClicked drop the second click of
        // the same double-click.
        lastActionTime = System.currentTimeMillis();
    }

    // ///////////////// dual button //////////////////////
    private void dispatchByMode(MouseEvent evt, boolean dragged) {
        // Mode 0 runs the action under the point on release or drag and, when that was the main
        // action, also opens the popup menu for the owner. Mode 1 reacts to releases only: it
        // activates the owner, runs the action and forwards the event to the application's mouse
        // dispatcher. With other mode values nothing runs, though dispatchHit still clears
        // pressing.
        int mode = hitTarget.getActionMode();
        ActionAdapter action = resolveTarget(evt);
        if ((0 == mode)) {
            performAction(action, evt.getID());
            if (action == hitTarget.getAction()) {
                showMenu(evt);
            }
        } else if (1 == mode && !dragged) {
            activateButton();
            performAction(action, evt.getID());
            forwardEvent(evt);
        }
    }

    private void activateButton() {
        // Nothing happens when the owner is not a DiagramElementView; otherwise the current
        // selection is cleared so the owner ends up as the only selected element.
        DiagramElementView button = asButton(container);
        if (button != null) {
            diagramView.clearSelection();
            button.setSelected(true);
            button.setActivated(true);
        }
    }

    private void forwardEvent(MouseEvent evt) {
        // Forwarding passes the same mouse event on, so handlers behind the button also receive
        // the click.
        AppContext.applicationContext.getMouseEventDispatcher().dispatch(evt);
    }

    private void showMenu(MouseEvent evt) {
        DiagramUIUtil.showPopupMenu(evt, container);
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        // イベント発行条件の判定
        if (!shouldShowButtons(evt)) {
            clearHover();
            return;
        }

        // 環境的に表示不要か判定
        if (!canShowButtons()) {
            return;
        }

        // マウス下にボタンがあれば何もしない
        List hits = findElementsAt(evt, FIND_BUTTONS, false);
        // When the cursor is already on a visible button the hover state is left as it is, so that
        // button stays visible and can be clicked.
        if (!hits.isEmpty()) {
            return;
        }

        // マウスオーバーされた要素から、表示対象をリストに積む
        hoverCandidates.clear();

        // キャンバス位置の取得
        double x = converter.toModelX(evt.getX());
        // The exact cursor position is probed first; each call also refreshes hoverCandidates and
        // hides buttons of elements that do not qualify.
        double y = converter.toModelY(evt.getY());

        // Only the views DiagramUIUtil returns for hovering are examined; each probe walks the
        // same list.
        List hoverTargets = DiagramUIUtil.collectHoverTargets(diagramView.getElementViews());

        Map targets = new HashMap();

        /* マウス下のエレメントピックアップ */
        targets = collectHits(targets, hoverTargets, x, y);

        /* マウス下にエレメントが含まれていない場合、周囲のエレメントをピックアップ */
        if (isPlainSet(targets)) {

            // 周囲のエレメントをピックアップ
            // 左上
            x = converter.toModelX(evt.getX() - 5);
            // Four diagonal probes 5 view pixels away are each converted to model coordinates and
            // add to the same map, so a thin line or narrow element just beside the cursor can
            // still get its buttons.
            y = converter.toModelY(evt.getY() - 5);
            targets = collectHits(targets, hoverTargets, x, y);

            // 右上
            x = converter.toModelX(evt.getX() + 5);
            y = converter.toModelY(evt.getY() - 5);
            targets = collectHits(targets, hoverTargets, x, y);

            // 左下
            x = converter.toModelX(evt.getX() - 5);
            y = converter.toModelY(evt.getY() + 5);
            targets = collectHits(targets, hoverTargets, x, y);

            // 右下
            x = converter.toModelX(evt.getX() + 5);
            y = converter.toModelY(evt.getY() + 5);
            targets = collectHits(targets, hoverTargets, x, y);
        }

        // Removes nested or hidden activations so only one activation can win.
        Map newTargets = keepOuterActivation(evt, targets);
        DiagramElementView topElemCandidate = pickBest(newTargets);
        // The best element among those that already have buttons near the cursor is compared with
        // the best element under the cursor to decide which one keeps its buttons.
        DiagramElementView currentElemCandidate = pickBest(hoverCandidates);

        /* カーソル下にエレメントがある場合、表示対象として登録 */
        if (topElemCandidate != null) {
            // A true result keeps the current element: it is taken out of the map before the hide
            // pass, so only the other candidates lose their buttons. Otherwise every candidate is
            // hidden and the element under the cursor shows its buttons and becomes hoveredButton.
            if (isHigherPriority(currentElemCandidate, topElemCandidate,
                    (IUPresentation) hoverCandidates.get(currentElemCandidate),
                    (IUPresentation) newTargets.get(topElemCandidate))) {

                hoverCandidates.remove(currentElemCandidate);
                releaseHover(hoverCandidates);
            } else {

                // 非表示化
                releaseHover(hoverCandidates);

                // カーソル下のエレメントにボタンを登録
                topElemCandidate.showButtons();

                // プロパティを更新
                hoveredButton = topElemCandidate;
            }
        } else {

            // 非表示化
            hoverCandidates.remove(currentElemCandidate);
            // With no element under the cursor every candidate except the current best is hidden,
            // so its buttons stay while the cursor moves toward them.
            releaseHover(hoverCandidates);
        }

        // 予約(表示/非表示)するコンポーネントを再描画
        postDeferredAction();
    }

    // ボタン後の対象にエレメントが含まれているかの判定
    private boolean isPlainSet(Map targets) {
        // Returns false only when some key is an MMTopicElement. An empty map, or one holding only
        // other elements, still counts as plain, so mouseMoved runs the corner probes.
        if (targets.isEmpty()) {
            return true;
        } else {
            for (Iterator it = targets.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                DiagramElementView key = (DiagramElementView) entry.getKey();

                // topicの場合、ボタン表示対象となる要素は自分自信のtopicのみ
                if (key instanceof MMTopicElement) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * マウスアクションとボタンの表示判定
     *
     * @param evt カレントのマウスイベント
     * @return 表示イベント判定
     */
    private boolean shouldShowButtons(MouseEvent evt) {

        // 表示/非表示モードの判定
        boolean showButton = true;
        // With icon button mode on and the hide preference set, buttons show without Shift when
        // nothing is selected and only with Shift when something is selected; without the
        // preference Shift hides them; with the mode off they show only while Shift is held.
        if (diagram.isIconButtonMode()) {
            if (AppContext.preferences.getBoolean("diagram.editor.hide_icon_button")) {
                showButton = diagram.getSelection().length == 0 ? !evt
                        .isShiftDown() : evt.isShiftDown();
            } else {
                showButton = !evt.isShiftDown();
            }
            if (!showButton) {
                return false;
            }
        } else {

            // 表示/非表示モードがOff
            showButton = evt.isShiftDown();
            if (!showButton) {
                return false;
            }
        }
        return showButton;
    }

    /**
     * 図などのフラグ条件から表示判定
     *
     * @return 表示判定
     */
    private boolean canShowButtons() {

        // ボタン表示可否の判定
        // 編集中はボタン非表示
        if (diagram.getEditingElement() != null) {
            return false;
        }

        // 移動中／リサイズ中／接続中はボタン非表示
        if (DragState.isActive()) {
            return false;
        }

        // 右クリックでのポップアップメニュー表示中はボタン非表示
        if (DiagramUIUtil.isPopupMenuShowing(diagram)) {
            return false;
        }

        // PE用ボタン表示制御
        if (DiagramUIUtil.isButtonSuppressed()) {
            return false;
        }

        return true;
    }

    // ボタン消去の優先度判定
    private boolean isHigherPriority(DiagramElementView current,
            DiagramElementView candidate, IUPresentation currentData,
            IUPresentation data) {

        // A true result means the current element keeps its buttons over the candidate. With no
        // current element the candidate wins, and a topic candidate always wins.
        if (current == null) {
            return false;
        }

        // 優先度の判定
        if (data instanceof IMMTopicPresentation) {
            return false;
        } else if (data instanceof IBinaryRelationPresentation
                && ((IBinaryRelationPresentation) data).getServers().contains(
                        currentData)) {
            // A relation candidate attached to the current element's presentation yields to it,
            // while a current relation attached to the candidate's presentation yields to the
            // candidate.
            return true;
        } else if (currentData instanceof IBinaryRelationPresentation
                && ((IBinaryRelationPresentation) currentData).getServers()
                        .contains(data)) {
            return false;
        }

        // Otherwise the smaller depth wins, matching minDepthButton; for example current depth 2
        // against candidate depth 5 keeps the current one, and equal depths let the candidate win.
        return (current.getDepth() < candidate.getDepth());
    }

    /**
     * 指定したリストに登録されているボタン表示を無効化
     *
     * @param targets
     */
    private void releaseHover(Map targets) {
        // Only hides the buttons; the map is left unchanged, so callers clear it or remove entries
        // themselves.
        for (Iterator it = targets.keySet().iterator(); it.hasNext();) {
            DiagramElementView dev = (DiagramElementView) it.next();
            dev.hideButtons();
        }
    }

    /**
     * 指定したマウス下のエレメントから、表示対象の候補となるエレメントを返す。
     *
     * @param targets
     *            マウス下に登録されているエレメント(カーソル上)
     * @return 表示対象の候補となるエレメント
     */
    private DiagramElementView pickBest(Map targets) {

        // Stays null when the map is empty or every entry is filtered out.
        DiagramElementView topElemCandidate = null;

        List candidates = filterCandidates(targets);

        if (!candidates.isEmpty()) {

            // 候補対象に登録されたボタンの中から重なり順の値が最小のものを選ぶ
            topElemCandidate = minDepthButton(candidates);
        }

        return topElemCandidate;
    }

    /**
     * 指定したマウス下のエレメントから表示対象となるボタンを含むエレメントをフィルターをかけて絞り込み
     *
     * @param targets
     * @return
     */
    private List filterCandidates(Map targets) {

        // The first pass gathers each view once and each distinct presentation once, so the second
        // pass can ask whether a relation's servers are also under the cursor.
        List candidates = new ArrayList();
        List stateMachines = new ArrayList();

        for (Iterator it = targets.keySet().iterator(); it.hasNext();) {
            DiagramElementView key = (DiagramElementView) it.next();
            IUPresentation data = (IUPresentation) targets.get(key);

            if (!candidates.contains(key)) {
                candidates.add(key);
                if (!stateMachines.contains(data)) {
                    stateMachines.add(data);
                }
            }
        }

        List removedKeys = new ArrayList();
        for (Iterator it = candidates.iterator(); it.hasNext();) {
            DiagramElementView key = (DiagramElementView) it.next();
            IUPresentation data = (IUPresentation) targets.get(key);

            // - ライフラインとライフライン下のボタン除外
            // - ステートラインとステートライン下のボタン除外
            if (data instanceof IBinaryRelationPresentation
                    && hasServerIn(stateMachines,
                            (IBinaryRelationPresentation) data)) {
                removedKeys.add(key);
            }

            // マインドマップの折りたたみ時
            // - Showedがfalseのときにボタン表示対象から除外
            if (key instanceof ExpandableElementView
                    && !((ExpandableElementView) key).isShowed()) {
                removedKeys.add(key);
            }
            if (key instanceof FoldableElementView
                    && !((FoldableElementView) key).isDisplayed()) {
                removedKeys.add(key);
            }
        }
        // Removal is collected first and applied after the loop, since removing inside the
        // iterator loop would break the iteration.
        candidates.removeAll(removedKeys);

        return candidates;
    }

    private boolean hasServerIn(List servers, IBinaryRelationPresentation br) {
        // True as soon as any server of the relation appears in the list; a relation with no
        // servers gives false.
        for (Iterator it = br.getServers().iterator(); it.hasNext();) {
            if (servers.contains(it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重なり順の値が最小の要素を返す。
     *
     * @param candidates
     *            ボタン表示要素の候補が登録されているリスト
     * @return
     */
    private DiagramElementView minDepthButton(List candidates) {
        // Strict comparison means the first element in iteration order wins a tie; an element
        // whose depth equals Integer.MAX_VALUE is never picked, and an empty list gives null.
        int depth = Integer.MAX_VALUE;
        DiagramElementView targetButton = null;
        for (Iterator ite = candidates.iterator(); ite.hasNext();) {
            DiagramElementView candidate = (DiagramElementView) ite.next();

            // 自分より重なり順の小さい要素があったら更新
            if (depth > candidate.getDepth()) {
                targetButton = candidate;
                depth = candidate.getDepth();
            }
        }
        return targetButton;
    }

    /**
     * 重なっているエレメント内でボタン表示要素を含むものをフィルタリングする。
     *
     * @param targets
     *            重なっている要素が入ったマップ
     * @param hoverTargets
     *            調査対象の要素のリスト
     * @param x
     *            x座標
     * @param y
     *            y座標
     * @return
     */
    private Map collectHits(Map targets, List hoverTargets, double x, double y) {
        // Each view is tested twice: a wide zone (isOutsideHitArea) decides whether it may keep
        // buttons in hoverCandidates, and a tight zone decides whether it goes into targets. Views
        // without a presentation holder are skipped in both tests.
        for (Iterator it = hoverTargets.iterator(); it.hasNext();) {
            DiagramElementView elem = (DiagramElementView) it.next();
            PresentationHolder holder = elem.getPresentationHolder();
            if (holder == null) {
                continue;
            }
            IUPresentation data = holder.getPresentation();

            // 調査対象のエレメントの外枠に対象ポイントが含まれていないとき
            if (isOutsideHitArea(data, x, y)) {
                // Outside the wide zone the element's buttons are hidden at once.
                elem.hideButtons();
            } else if (hasLinkedElement(elem)) {
                // ボタンがリンクされている要素のみ、ボタンキャッシュに登録
                hoverCandidates.put(elem, data);
            } else {
                // Elements with no ButtonElement child have no buttons to show and are hidden.
                elem.hideButtons();
            }

            // データから生成されたオブジェクトにボタンの表示対象が含まれているか判定
            if (data instanceof IClassifierRolePresentation) {
                // ライフライン(表示枠)
                IClassifierRolePresentation classifierRole = (IClassifierRolePresentation) data;
                // Tight lifeline zone: strictly within 5 of the lifeline x, and between LocY + 3
                // and MaxY - 3, because a negative top shrinks the range at both ends.
                if (isInLifelineBox(classifierRole, x, y, 5, -3)) {
                    targets.put(elem, data);
                }
            } else if (data instanceof IRectPresentation) {
                // 外枠
                if (data instanceof ICombinedFragmentPresentation) {
                    // Combined fragments never become targets, nor do message presentations
                    // further down, and a topic whose parents are all folded is skipped.
                    continue;
                }
                if (data instanceof IMMTopicPresentation) {
                    if (((IMMTopicPresentation) data).isAllParentFolded()) {
                        continue;
                    }
                    MMTopicElement eev = (MMTopicElement) elem;
                    Rectangle2d rect2D = eev.getBounds();
                    // A topic is hit when its bounds touch the 1 by 1 square around the point.
                    if (rect2D.intersects(squareAround(x, y, 0.5))) {
                        targets.put(elem, data);
                        continue;
                    }
                }
                if (data instanceof IMessageCLPresentation) {
                    continue;
                }
                IRectPresentation iRect = (IRectPresentation) data;
                // 判定用パラメータ[x(左上x), y(左上y), width(幅), height(高さ)]
                double borderX = 0;
                double borderY = 0;
                // アクティベーションと相互作用とフレームをボタン優先不可
                if (data instanceof IActivationPresentation
                        || data instanceof IInteractionUsePresentation
                        || data instanceof IFramePresentation) {
                    // These shapes get a hit area widened 5 on each side and shrunk 3 at top and
                    // bottom; state lines instead grow 5 above and below. Example: rect (10, 20,
                    // 30, 40) with 5 and -3 becomes (5, 23, 40, 34).
                    borderX = 5;
                    borderY = -3;
                } else if (data instanceof IStateLinePresentation) {
                    // ステートの下枠表示制御
                    borderY = 5;
                }

                if (expandRect(iRect, borderX, borderY).contains(x, y)) {
                    targets.put(elem, data);
                }
            } else if (data instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation br = (IBinaryRelationPresentation) data;
                if (br instanceof ILinkPresentation) {
                    LinkElement le = (LinkElement) elem;
                    // The 2 by 2 probe has the point as its top-left corner, not its center.
                    Rectangle2d rect2D = new Rectangle2d(x, y, 2, 2);
                    if (le.hitTest(rect2D)) {
                        targets.put(elem, data);
                    }
                } else if (isNearLine(br, x, y, 2)) {
                    targets.put(elem, data);
                }
            }
        }
        return targets;
    }

    private boolean hasLinkedElement(DiagramElementView view) {
        // The child list is cast unchecked; any ButtonElement child counts.
        for (DiagramElement elem : (List<DiagramElement>) view.getChildElements()) {
            if (elem instanceof ButtonElement) {
                return true;
            }
        }
        return false;
    }

    private boolean isOutsideHitArea(IUPresentation data, double x, double y) {
        // Wide zones: within 40 of the lifeline x across its whole height for lifelines;
        // rectangles grown by 35 in each direction (35 and 5 for activations, interaction uses and
        // frames); within 35 of a link or 25 of other relations. Any other presentation type is
        // always outside.
        if (data instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation classifierRole = (IClassifierRolePresentation) data;
            if (isInLifelineBox(classifierRole, x, y, 40, 0)) {
                return false;
            }
        } else if (data instanceof IRectPresentation) {
            IRectPresentation iRect = (IRectPresentation) data;
            Rectangle2d boundary = null;
            if (data instanceof IActivationPresentation
                    || data instanceof IInteractionUsePresentation
                    || data instanceof IFramePresentation) {
                boundary = expandRect(iRect, 35, 5);
            } else {
                boundary = expandRect(iRect, 35, 35);
            }
            if (boundary.contains(x, y)) {
                return false;
            }
        } else if (data instanceof IBinaryRelationPresentation) {
            IBinaryRelationPresentation br = (IBinaryRelationPresentation) data;
            if (data instanceof ILinkPresentation && isNearLine(br, x, y, 35)) {
                return false;
            }
            if (isNearLine(br, x, y, 25)) {
                return false;
            }
        }
        return true;
    }

    private boolean isNearLine(IBinaryRelationPresentation br, double x,
            double y, double threshold) {
        // Each consecutive pair of outer points forms one segment; a null array or fewer than two
        // points gives false.
        Pnt2d[] linePoints = br.getOuterPoints();
        if (linePoints != null) {
            for (int i = 0; i < linePoints.length - 1; i++) {
                Pnt2d p1 = linePoints[i];
                Pnt2d p2 = linePoints[i + 1];
                Line2d line = new Line2d(p1.x, p1.y, p2.x, p2.y);
                // ptSegDist measures distance to the finite segment, not the infinite line, so
                // points past an end are measured to that end.
                if (line.ptSegDist(x, y) <= threshold) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isInLifelineBox(IClassifierRolePresentation classifierRole,
            double x, double y, double left, double top) {
        // Inequalities are strict, so points on the boundary are outside; left is a half-width,
        // and top moves both vertical ends, outward when positive and inward when negative.
        if (x <= classifierRole.getLifelineLocX() - left
                || x >= classifierRole.getLifelineLocX() + left
                || y <= classifierRole.getLifelineLocY() - top
                || y >= classifierRole.getLifelineMaxY() + top) {
            return false;
        }
        return true;
    }

    private Rectangle2d expandRect(IRectPresentation iRect, double expandX,
            double expandY) {
        // Returns a new rectangle grown by expandX on the left and right and by expandY at the top
        // and bottom; negative values shrink it.
        Rectangle2d rect2d = iRect.getRect();
        double ix = rect2d.getX();
        double iy = rect2d.getY();
        double w = rect2d.getWidth();
        double h = rect2d.getHeight();
        return new Rectangle2d(ix - expandX, iy - expandY, w + expandX * 2, h
                + expandY * 2);
    }

    /**
     * アクティベーションの最背面のみを残す。
     *
     * @param evt
     *            マウスイベント
     * @param targets
     *            要素を調査してきたマップ(ボタンのターゲット)
     * @return 最背面のアクティベーションを含むボタンのターゲットリスト
     */
    private Map keepOuterActivation(MouseEvent evt, Map targets) {
        List removeTargets = new ArrayList();
        DiagramElementView outerActivation = null;
        boolean multipleActivations = false;

        for (Iterator i = targets.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            DiagramElementView key = (DiagramElementView) entry.getKey();

            // Activations that are neither normal nor gate presentations are dropped; among the
            // others the one with the smallest left x is kept, and a tie goes to the one seen
            // later because of the less-or-equal test.
            if (key instanceof ActivationElement) {
                // ボタン表示の可能性のあるアクティベーションが複数あるとき、
                // もしくは、非表示対象のアクティベーションがある場合、カーソル下に依存
                // 外側にあるもののみ残す
                if (!((IActivationPresentation) entry.getValue())
                        .isNormalActivationPresentation()
                        && !((ActivationPresentation) entry.getValue())
                                .isGatePresentation()) {
                    removeTargets.add(key);
                } else {
                    if (outerActivation == null) {
                        outerActivation = key;
                        continue;
                    }
                    multipleActivations = true;

                    // 外周左座標の小さい方（=インデントの小さい方）を残す
                    IActivationPresentation newActiv = (IActivationPresentation) entry
                            .getValue();
                    IActivationPresentation oldActiv = (IActivationPresentation) targets
                            .get(outerActivation);
                    if (newActiv.getMinX() <= oldActiv.getMinX()) {
                        removeTargets.add(outerActivation);
                        outerActivation = key;
                    } else {
                        removeTargets.add(key);
                    }
                }
            }
        }

        // When several activations competed and the cursor is at or right of the kept one's center
        // in view coordinates, that one is dropped too, so no activation remains. Example: kept
        // activation with center at view x 105 and cursor at 110 leaves none.
        if (multipleActivations
                && evt.getX() >= converter.toViewX(((IActivationPresentation) targets
                        .get(outerActivation)).getCenterX())) {
            removeTargets.add(outerActivation);
        }

        // Removal happens after the loop and changes the given map, which is also the returned
        // map.
        for (Iterator it = removeTargets.iterator(); it.hasNext();) {
            DiagramElementView key = (DiagramElementView) it.next();
            targets.remove(key);
        }

        return targets;
    }

    /**
     * 指定点を中心とする正方形を返す。
     *
     * @param x
     * @param y
     * @param size
     * @return
     */
    private Rectangle2d squareAround(double x, double y, double size) {
        // Example: x 10, y 20 and size 0.5 give a 1 by 1 square with its top-left corner at (9.5,
        // 19.5).
        return new Rectangle2d(x - size, y - size, size * 2, size * 2);
    }
}
