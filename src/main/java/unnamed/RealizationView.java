package unnamed;

import java.util.Iterator;

/**
 * 実現 («realize» の使用依存) を並べる部品です。
 */
public interface RealizationView {

    /**
     * @return 選択されている実現 (UUsage)
     */
    Iterator getRealizations();
}
