package unnamed;

import java.util.Iterator;

/**
 * 操作のパラメータを並べるプロパティビューの一覧です。
 */
public interface ParameterListView {

    /**
     * @return 選択されているパラメータ (UParameter)
     */
    Iterator getParameters();
}
