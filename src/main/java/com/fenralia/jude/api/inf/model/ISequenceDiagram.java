package com.fenralia.jude.api.inf.model;

/**
 * シーケンス図。
 */
public interface ISequenceDiagram extends IDiagram {

    /**
     * @return 図が表すインタラクション
     */
    INamedElement getInteraction();
}
