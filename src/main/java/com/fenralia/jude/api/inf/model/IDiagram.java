package com.fenralia.jude.api.inf.model;

/**
 * 図。
 */
public interface IDiagram extends INamedElement {
}
