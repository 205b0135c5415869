/*
 * Factory that hands out diagram editors for the open project; only the sequence diagram editor is
 * offered here.
 */
package unnamed;

import com.fenralia.jude.api.inf.editor.IDiagramEditorFactory;
import com.fenralia.jude.api.inf.editor.SequenceDiagramEditor;
import com.fenralia.jude.api.inf.project.ProjectAccessor;

/**
 * 開いているプロジェクトの図を編集するエディタのファクトリ。
 */
public class DefaultDiagramEditorFactory implements IDiagramEditorFactory {

    /**
     * @param accessor このファクトリを持つプロジェクトアクセサ
     */
    public DefaultDiagramEditorFactory(ProjectAccessor accessor) {
    }

    /**
     * Each call builds a new editor instance; nothing is cached between calls.
     */
    public SequenceDiagramEditor getSequenceDiagramEditor() {
        return new SequenceDiagramEditorImpl();
    }
}
