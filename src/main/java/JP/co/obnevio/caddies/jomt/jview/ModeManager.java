/*
 * Fans each mouse and key event out to a list of EditMode objects, in registration order, unless
 * dispatch is disabled. The list is replaced rather than modified whenever it changes. Each
 * dispatch first snapshots it into an array, so modes added or removed while an event is being
 * handled take effect only from the next event. getView resolves the input component on every
 * call, because a diagram view may not have its editor yet.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.EditMode;

/**
 * 一つの図エディタのモード。エディタが受けたマウスとキーの入力を、登録した順にモードへ渡します。
 */
public class ModeManager {

    /**
     * Holds either a diagram view (AbstractMultiView) or the input component itself; getView tells
     * them apart at each call.
     */
    private final Object view;

    /**
     * setModes, addMode and removeAllModes each swap in a new list. A list obtained earlier from
     * getModes is therefore not changed by them.
     */
    private List modes = new ArrayList();

    /**
     * When false, currentModes returns an empty array and every event is dropped.
     */
    private boolean enabled = true;

    /**
     * @param view このモードを持つ図エディタ (AbstractMultiView)、または入力を受ける部品
     */
    public ModeManager(Object view) {
        this.view = view;
    }

    /**
     * @return 入力を受ける部品。図エディタのモードならその EditorPane (まだ無ければ null)
     */
    public Object getView() {
        // Not cached, so an editor created after construction is still picked up.
        return view instanceof AbstractMultiView ? ((AbstractMultiView) view).getEditor() : view;
    }

    /**
     * モードを置き換えます。
     *
     * @param modes 新しいモード (EditMode のリスト)
     */
    public void setModes(List modes) {
        // Copies the argument, so later changes to the caller's list don't reach this manager. The
        // array overload's fixed-size Arrays.asList view is not stored either.
        this.modes = new ArrayList(modes);
    }

    /**
     * モードを置き換えます。
     *
     * @param modes 新しいモード
     */
    public void setModes(EditMode[] modes) {
        setModes(Arrays.asList(modes));
    }

    /**
     * @return モード (登録した順)
     */
    public List getModes() {
        return modes;
    }

    /**
     * @param mode 後ろに加えるモード
     */
    public void addMode(EditMode mode) {
        // Copying before adding leaves a list handed out by getModes unchanged.
        modes = new ArrayList(modes);
        modes.add(mode);
    }

    /**
     * モードをすべて取り除きます。
     */
    public void removeAllModes() {
        modes = new ArrayList();
    }

    /**
     * @param enabled false の間、入力をモードに渡しません
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private EditMode[] currentModes() {
        if (!enabled) {
            return new EditMode[0];
        }
        // The array is fixed in registration order, so a mode that calls addMode or setModes
        // during dispatch does not change the array being looped over.
        return (EditMode[]) modes.toArray(new EditMode[modes.size()]);
    }

    public void mousePressed(MouseEvent e) {
        // Every mode receives the event; nothing here stops delivery after one mode handles it.
        for (EditMode mode : currentModes()) {
            mode.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        for (EditMode mode : currentModes()) {
            mode.mouseReleased(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        for (EditMode mode : currentModes()) {
            mode.mouseClicked(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        for (EditMode mode : currentModes()) {
            mode.mouseDragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        for (EditMode mode : currentModes()) {
            mode.mouseMoved(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        for (EditMode mode : currentModes()) {
            mode.keyPressed(e);
        }
    }

    public void keyReleased(KeyEvent e) {
        for (EditMode mode : currentModes()) {
            mode.keyReleased(e);
        }
    }

    public void keyTyped(KeyEvent e) {
        for (EditMode mode : currentModes()) {
            mode.keyTyped(e);
        }
    }
}
