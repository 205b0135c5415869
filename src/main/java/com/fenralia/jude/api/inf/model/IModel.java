package com.fenralia.jude.api.inf.model;

/**
 * プロジェクトのルートのモデル。
 */
public interface IModel extends INamedElement {
}
