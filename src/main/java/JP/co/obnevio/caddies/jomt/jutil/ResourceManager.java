/*
 * Clears application-wide caches, histories and id lists when a project is closed. A lazily
 * created singleton gives access to release.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;

/**
 * 閉じたプロジェクトのためにアプリケーションが持っていたものを手放す。
 */
public class ResourceManager {

    private static ResourceManager instance;

    private ResourceManager() {
    }

    /**
     * @return リソースの管理
     */
    public static synchronized ResourceManager getInstance() {
        // getInstance is synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * ビューの控え、エディタの戻る/進む履歴、図とユースケースの ID の一覧を空にする。
     */
    public void release() {
        // The view cache is cleared even when there is no application context; the other lists are
        // cleared only when a context exists.
        AppContext.viewCache.clear();
        ApplicationContext context = AppContext.applicationContext;
        if (context != null) {
            context.getEditorHistory().getBackList().clear();
            context.getEditorHistory().getForwardList().clear();
            context.getIdRegistry().getDiagramIds().clear();
            context.getIdRegistry().getUseCaseIds().clear();
        }
    }
}
