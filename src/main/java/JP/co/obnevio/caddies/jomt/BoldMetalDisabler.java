/*
 * Switches off bold fonts in the Swing Metal look and feel, through a UIManager default, when run.
 */
package JP.co.obnevio.caddies.jomt;

import javax.swing.UIManager;

class BoldMetalDisabler implements Runnable {

    /**
     * Metalのフォントの太文字を無効化する。
     *
     */
    @Override
    public void run() {
        UIManager.put("swing.boldMetal", Boolean.FALSE);
    }
}
