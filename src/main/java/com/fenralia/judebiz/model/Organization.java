package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 組織 (業務モデルの要素)。
 */
public interface Organization extends UModelElement {
}
