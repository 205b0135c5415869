package com.fenralia.jude.api.inf.model;

/**
 * API から見たプロジェクト内の実体 (モデル要素や図要素)。
 */
public interface IEntity {

    /**
     * @return 実体の ID
     */
    String getId();
}
