package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 業務 (業務モデルの要素)。
 */
public interface Business extends UModelElement {
}
