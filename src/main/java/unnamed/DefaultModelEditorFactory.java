package unnamed;

import com.fenralia.jude.api.inf.editor.IModelEditorFactory;
import com.fenralia.jude.api.inf.project.ProjectAccessor;

/**
 * 開いているプロジェクトのモデルを編集するエディタのファクトリ。
 */
public class DefaultModelEditorFactory implements IModelEditorFactory {

    /**
     * @param accessor このファクトリを持つプロジェクトアクセサ
     */
    public DefaultModelEditorFactory(ProjectAccessor accessor) {
    }
}
