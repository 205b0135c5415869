package com.fenralia.jude.api.inf.editor;

/**
 * API からの編集をまとめるトランザクションの管理。
 */
public interface ITransactionManager {
}
