package unnamed;

import java.util.Iterator;

/**
 * インタフェースの操作を並べる部品です。
 */
public interface OperationListView {

    /**
     * @return 選択されている操作 (UOperation)
     */
    Iterator getOperations();
}
