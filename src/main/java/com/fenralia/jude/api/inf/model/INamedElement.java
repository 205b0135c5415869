package com.fenralia.jude.api.inf.model;

/**
 * 名前を持つモデル要素。
 */
public interface INamedElement extends IElement {

    /**
     * @return 要素の名前
     */
    String getName();
}
