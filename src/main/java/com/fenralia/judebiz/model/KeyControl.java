package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 統制 (業務モデルの要素)。一つのリスク {@link Risk} に対する。
 */
public interface KeyControl extends UModelElement {

    /** リスクを返す。 */
    Risk getRisk();

    /** リスクを設定する。 */
    void setRisk(Risk risk);

    /** 親要素名。 */
    String getParentName();
}
