package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * リスク (業務モデルの要素)。統制 {@link KeyControl} を持つ。
 */
public interface Risk extends UModelElement {

    /** リスクに統制を追加する。 */
    void addKeyControl(KeyControl keyControl);

    /** リスクから統制を除去する。 */
    void removeKeyControl(KeyControl keyControl);

    /** リスクに含まれる統制のリスト。 */
    List getKeyControl();

    /** 親要素名。 */
    String getParentName();
}
