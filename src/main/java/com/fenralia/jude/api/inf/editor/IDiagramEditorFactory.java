package com.fenralia.jude.api.inf.editor;

/**
 * 図を編集するエディタを作るファクトリ。
 */
public interface IDiagramEditorFactory {

    /**
     * @return シーケンス図のエディタ
     */
    SequenceDiagramEditor getSequenceDiagramEditor();
}
