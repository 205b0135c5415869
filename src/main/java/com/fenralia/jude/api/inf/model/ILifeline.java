package com.fenralia.jude.api.inf.model;

/**
 * シーケンス図のライフライン。
 */
public interface ILifeline extends INamedElement {
}
