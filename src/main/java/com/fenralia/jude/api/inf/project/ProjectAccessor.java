package com.fenralia.jude.api.inf.project;

import com.fenralia.jude.api.inf.editor.IDiagramEditorFactory;
import com.fenralia.jude.api.inf.editor.IModelEditorFactory;
import com.fenralia.jude.api.inf.editor.ITransactionManager;
import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.exception.InvalidUsingException;
import com.fenralia.jude.api.inf.exception.LicenseNotFoundException;
import com.fenralia.jude.api.inf.exception.NonCompatibleException;
import com.fenralia.jude.api.inf.exception.ProjectLockedException;
import com.fenralia.jude.api.inf.exception.ProjectNotFoundException;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IEntity;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.view.IViewManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * プロジェクトを開く、作る、保存する、閉じる、要素を探すための API の入り口。
 * 実装は ProjectAccessorFactory から得る。
 */
public interface ProjectAccessor {

    /** プロジェクトファイルを開く。 */
    void open(String projectPath) throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException, ProjectLockedException;

    /** プロジェクトファイルを開く (読み取り専用の指定つき)。 */
    void open(String projectPath, boolean readOnly) throws LicenseNotFoundException,
            ProjectNotFoundException, NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException;

    /** プロジェクトファイルを開く (バックアップ作成、危険なパスの許可の指定つき)。 */
    void open(String projectPath, boolean readOnly, boolean isNeedMakeBackup,
            boolean usesDangerousPath) throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException, ProjectLockedException;

    /** ストリームからプロジェクトを開く。 */
    void open(InputStream stream) throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException, ProjectLockedException;

    /** ストリームからプロジェクトを開く (読み取り専用の指定つき)。 */
    void open(InputStream stream, boolean readOnly) throws LicenseNotFoundException,
            ProjectNotFoundException, NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException;

    /** @return 開いているプロジェクトのモデル */
    IModel getProject() throws ProjectNotFoundException;

    /** @return プロジェクトが開かれていれば true */
    boolean hasProject();

    /** @return 開いているプロジェクトのモデル */
    IModel getCurrentProject() throws ProjectNotFoundException;

    /** 開いているプロジェクトのモデルの整合性を調べる。 */
    void validateProject() throws ProjectNotFoundException, InvalidEditingException;

    /** プロジェクトを閉じる。 */
    void close();

    /** 閉じたプロジェクトのために持っていた要素の控えを手放す。 */
    void disposeProject();

    /** 名前をつけて保存する。 */
    void saveAs(String filePath) throws LicenseNotFoundException, ProjectNotFoundException,
            IOException, ProjectLockedException;

    /** 上書き保存する。 */
    void save() throws LicenseNotFoundException, ProjectNotFoundException, IOException,
            ProjectLockedException;

    /** XMI ファイルを読み込む。 */
    void importXMI(String filePath) throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException, InvalidUsingException;

    /** XMI ファイルを読み込む (読み取り専用の指定つき)。 */
    void importXMI(String filePath, boolean readOnly) throws LicenseNotFoundException,
            ProjectNotFoundException, NonCompatibleException, IOException, ClassNotFoundException,
            InvalidUsingException;

    /** XMI ファイルに書き出す。 */
    void exportXMI(String filePath) throws LicenseNotFoundException, ProjectNotFoundException,
            IOException, InvalidUsingException;

    /** 新しいプロジェクトを作る。 */
    void create() throws IOException;

    /** 名前をつけて新しいプロジェクトを作る。 */
    void create(String name) throws IOException;

    /** 名前をつけて新しいプロジェクトを作る (読み取り専用の指定つき)。 */
    void create(String name, boolean readOnly) throws IOException;

    /** テンプレートから新しいプロジェクトを作る。 */
    void create(String productName, String templateFileName) throws IOException,
            ProjectNotFoundException;

    /** テンプレートから新しいプロジェクトを作る (読み取り専用の指定つき)。 */
    void create(String productName, String templateFileName, boolean readOnly)
            throws IOException, ProjectNotFoundException;

    /** 参照プロジェクトを加える。 */
    void addReferenceProject(String filePath) throws ProjectNotFoundException,
            InvalidEditingException;

    /** 参照プロジェクトを外す。 */
    void removeReferenceProject(String filePath) throws ProjectNotFoundException,
            InvalidEditingException;

    /** 参照プロジェクトを読み直す。 */
    void updateReferenceProject(String filePath) throws ProjectNotFoundException,
            InvalidEditingException;

    /** 参照プロジェクトの情報を消す。 */
    void clearReferenceProject(String filePath) throws ProjectNotFoundException,
            InvalidEditingException;

    /** 参照プロジェクトのパスを変える。 */
    void changeReferenceProject(String currentFilePath, String newFilePath)
            throws ProjectNotFoundException, InvalidEditingException;

    /** @return 参照プロジェクトのパス */
    String[] getReferenceProjectPaths() throws ProjectNotFoundException;

    /** @return 参照プロジェクトの状態 */
    int getReferenceProjectStatus(String filePath) throws ProjectNotFoundException;

    /** @return 要素が開いているプロジェクトにあれば true */
    boolean containsElement(IElement element);

    /** ほかのプロジェクトファイルを取り込んでマージする。 */
    void easyMerge(String filePath, boolean projectFirst) throws ProjectNotFoundException,
            InvalidEditingException;

    /** @return トランザクションの管理 */
    ITransactionManager getTransactionManager();

    /** @return モデルエディタのファクトリ */
    IModelEditorFactory getModelEditorFactory();

    /** @return 図エディタのファクトリ */
    IDiagramEditorFactory getDiagramEditorFactory();

    /** @return 指定の型と名前の要素 */
    INamedElement[] findElements(Class clazz, String name) throws ProjectNotFoundException;

    /** @return 指定の型の要素 */
    INamedElement[] findElements(Class clazz) throws ProjectNotFoundException;

    /** @return 条件に合う要素 */
    INamedElement[] findElements(ModelFinder finder) throws ProjectNotFoundException;

    /** @return API のモデルバージョン */
    int getAstahAPIModelVersion();

    /** @return API のバージョン */
    String getAstahAPIVersion();

    /** @return エディション */
    String getAstahEdition();

    /** @return プログラムのモデルバージョン */
    int getAstahModelVersion();

    /** @return プログラムのバージョン */
    String getAstahVersion();

    /** @return 開いているプロジェクトのモデルバージョン */
    int getProjectModelVersion() throws ProjectNotFoundException;

    /** @return 画面のマネージャー (プラグインからだけ使える) */
    IViewManager getViewManager() throws InvalidUsingException;

    /** プロジェクトのイベントのリスナーを加える。 */
    void addProjectEventListener(ProjectEventListener listener);

    /** プロジェクトのイベントのリスナーを外す。 */
    void removeProjectEventListener(ProjectEventListener listener);

    /** 実体の編集のリスナーを加える。 */
    void addEntityEditListener(EntityEditListener listener);

    /** 実体の編集のリスナーを外す。 */
    void removeEntityEditListener(EntityEditListener listener);

    /** @return 開いているプロジェクトのファイルパス */
    String getProjectPath() throws ProjectNotFoundException;

    /** @return 指定の ID の実体 */
    IEntity getEntity(String uuid);
}
