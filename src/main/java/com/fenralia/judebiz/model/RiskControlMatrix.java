package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * リスクコントロールマトリクス (業務モデルの要素)。
 */
public interface RiskControlMatrix extends UModelElement {
}
