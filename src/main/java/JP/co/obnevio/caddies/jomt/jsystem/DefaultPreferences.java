/*
 * Subclass of PreferenceStore that supplies no file of its own and builds its parent from a null
 * File.
 */
package JP.co.obnevio.caddies.jomt.jsystem;

import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

/**
 * 同梱の既定値だけを持つ設定。API から使うときのように、利用者の設定ファイルを
 * 読み書きしない場合に使う。{@link #save()} は何も書かない。
 */
public class DefaultPreferences extends PreferenceStore {

    private static final long serialVersionUID = 1L;

    public DefaultPreferences() {
        super((java.io.File) null);
    }
}
