package unnamed;

import java.util.Iterator;

/**
 * クラスの操作を並べる部品です。
 */
public interface ClassOperationView {

    /**
     * @return 選択されている操作 (UOperation)
     */
    Iterator getOperations();
}
