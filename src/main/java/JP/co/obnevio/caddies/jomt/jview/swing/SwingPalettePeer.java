/*
 * Palette peer that keeps a static registry of the palette peers that are currently built.
 * buildView adds the peer after the superclass builds it, and release removes it before the
 * superclass releases it. The static refresh and update methods ask every registered palette to
 * redraw on the Swing event thread.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jview.PalettePeerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * パレットの部品を作る Swing の peer。
 */
public class SwingPalettePeer extends SwingViewPeer implements PalettePeerFactory {

    /** 部品を作ってから解放されるまでのパレット。 */
    private static final List palettes = new ArrayList();

    @Override
    public void buildView() {
        // The superclass builds first, so a palette is registered only once its component exists.
        super.buildView();
        // The list is shared across threads, so every access locks it.
        synchronized (palettes) {
            palettes.add(this);
        }
    }

    @Override
    public void release() {
        synchronized (palettes) {
            // Deregistering before the superclass release stops refresh from queuing a redraw for
            // a palette that is being torn down.
            palettes.remove(this);
        }
        super.release();
    }

    /**
     * ストアの内容が入れ替わった後 (参照モデルのマージなど)、開いているパレットを描き直します。
     *
     * @param store 内容が変わったストア
     */
    public static void refresh(EntityStore store) {
        Object[] open;
        synchronized (palettes) {
            // A snapshot is taken under the lock, so the loop below runs without holding it and
            // palettes can register or leave meanwhile.
            open = palettes.toArray();
        }
        for (int i = 0; i < open.length; i++) {
            // Each redraw is queued on the event dispatch thread, so this method can be called
            // from any thread.
            SwingUtilities.invokeLater(((SwingPalettePeer) open[i])::refreshUI);
        }
    }

    /**
     * ストアに要素が加わった後 (参照モデルの追加など)、開いているパレットを描き直します。
     *
     * @param store 内容が変わったストア
     */
    public static void update(EntityStore store) {
        // Same effect as refresh: every open palette is redrawn.
        refresh(store);
    }
}
