/*
 * Keeps the drag of a pressed HitTestElement in static fields shared by all callers. setTarget and
 * setPressEvent record the press, setSwitched records leaving the main action, and reset clears
 * all three once the button is released.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.awt.event.MouseEvent;

import unnamed.HitTestElement;

/**
 * 図の上で押されている区画付きボタン (HitTestElement) のドラッグの状態。押したボタンと押下のイベント、
 * 主のアクションから別の区画へ移ったかを、離されるまで覚えます。
 */
public final class DragState {

    private static HitTestElement target;

    private static MouseEvent pressEvent;

    private static boolean switched;

    private DragState() {
    }

    /**
     * 状態を空にします。
     */
    public static void reset() {
        target = null;
        pressEvent = null;
        switched = false;
    }

    /**
     * @param element 押された区画付きボタン
     */
    public static void setTarget(HitTestElement element) {
        target = element;
    }


    /**
     * @param event ボタンを押したイベント
     */
    public static void setPressEvent(MouseEvent event) {
        pressEvent = event;
    }


    /**
     * @param b カーソルが主のアクションから別の区画へ移ったなら true
     */
    public static void setSwitched(boolean b) {
        switched = b;
    }


    /**
     * @return 区画付きボタンが押されたまま (ドラッグ中) なら true
     */
    public static boolean isActive() {
        // A drag is active only when both the target and the press event are set; the switched
        // flag does not affect it.
        return target != null && pressEvent != null;
    }
}
