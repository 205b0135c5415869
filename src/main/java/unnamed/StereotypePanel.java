package unnamed;

import java.util.Iterator;

/**
 * 要素のステレオタイプを並べるプロパティビューのタブです。
 */
public interface StereotypePanel {

    /**
     * @return 選択されているステレオタイプ (UStereotype)
     */
    Iterator getSelectedStereotypes();
}
