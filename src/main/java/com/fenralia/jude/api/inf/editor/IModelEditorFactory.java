package com.fenralia.jude.api.inf.editor;

/**
 * モデルを編集するエディタを作るファクトリ。
 */
public interface IModelEditorFactory {
}
