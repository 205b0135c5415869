package com.fenralia.jude.api.inf.model;

/**
 * API から見たモデル要素。
 */
public interface IElement extends IEntity {
}
