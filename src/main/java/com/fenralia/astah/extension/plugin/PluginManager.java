/*
 * Runs plugins inside one OSGi framework per process. start() builds the framework configuration
 * and starts the framework found through ServiceLoader. It then lets the plugin loader and the
 * configuration manager act on the new context, and reports the active bundles to the listeners.
 * The framework field and the instance pool's context are set only after all of that. Every public
 * method is synchronized, on the single instance or, for getInstance(), on the class.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import com.fenralia.jude.api.inf.ui.IPluginActionDelegate;
import com.fenralia.jude.api.inf.ui.IPluginModelTab;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プラグインを OSGi フレームワークで動かします。ユーザ設定ディレクトリの plugins フォルダにある
 * jar をバンドルとして入れて起動し、リスナーに知らせます。
 */
public class PluginManager {

    private static final Logger logger = LoggerFactory.getLogger(PluginManager.class);

    /** プラグインの jar を置くフォルダの名前 (ユーザ設定ディレクトリの下)。 */
    public static final String PLUGIN_DIRECTORY = "plugins";

    /** プロパティビューに加えるタブを定義する拡張ポイントの名前。 */
    static final String MODEL_TAB_POINT = "modelTab";

    /** フレームワークのキャッシュのフォルダの名前 (ユーザ設定ディレクトリの下)。 */
    private static final String CACHE_DIRECTORY = "plugin-cache";

    /** バンドルに見せる API のパッケージ。プラグインはこれらを Import-Package で使う。 */
    private static final String API_PACKAGES = "com.fenralia.jude.api.inf.editor,"
            + "com.fenralia.jude.api.inf.exception,com.fenralia.jude.api.inf.model,"
            + "com.fenralia.jude.api.inf.project,com.fenralia.jude.api.inf.system,"
            + "com.fenralia.jude.api.inf.ui,com.fenralia.jude.api.inf.view";

    /**
     * Created lazily inside the synchronized getInstance(), so concurrent first calls still get
     * one instance.
     */
    private static PluginManager instance;

    private final List listeners = new ArrayList();

    /**
     * Stays null until a start succeeds; this is what makes start() run only once and getContext()
     * return null before then.
     */
    private Framework framework;

    private final BundleInstancePool instancePool = new BundleInstancePool();

    private PluginManager() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * @param listener プラグインの起動を知らせるリスナー
     */
    public synchronized void addPluginManageListener(PluginManageListener listener) {
        listeners.add(listener);
    }

    /**
     * @return フレームワークのバンドルコンテキスト。起動していなければ null
     */
    public synchronized BundleContext getContext() {
        return framework != null ? framework.getBundleContext() : null;
    }

    /**
     * フレームワークを起動し、plugins フォルダの jar を入れ、版とエディションが合って利用者が
     * 止めていないものを起動します。二度目からは何もしません。起動できなかったバンドルは飛ばします。
     *
     * @param args コマンドライン引数
     */
    public synchronized void start(String[] args) {
        if (framework != null) {
            return;
        }
        File base = new File(SystemSettings.getUserSettingsDirectory());
        Map config = new HashMap();
        // The framework cache sits beside the plugins folder, under the user settings directory.
        config.put(Constants.FRAMEWORK_STORAGE, new File(base, CACHE_DIRECTORY).getPath());
        // The OSGi storage-clean option set to onFirstInit empties the cache when the framework is
        // first initialized.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Exports the host's API packages through the system bundle, so plugin bundles can resolve
        // their Import-Package entries for them.
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, API_PACKAGES);
        Iterator factories = ServiceLoader.load(FrameworkFactory.class).iterator();
        // Only the first factory found on the class path is used; if there is none, plugins are
        // skipped and framework stays null.
        if (!factories.hasNext()) {
            logger.warn("no OSGi framework; plugins are not started");
            return;
        }
        Framework started = ((FrameworkFactory) factories.next()).newFramework(config);
        List bundles = new ArrayList();
        try {
            started.start();
        } catch (BundleException e) {
            logger.warn("OSGi framework not started", e);
            return;
        }
        BundleContext context = started.getBundleContext();
        new AstahPluginLoader().autoDeploy(null, context);
        new AstahPluginConfigurationManager().checkEngine(context.getBundles());
        for (Bundle bundle : context.getBundles()) {
            // Bundle id 0 is the system bundle; only other bundles that are ACTIVE after the
            // loader and the engine check are reported.
            if (bundle.getBundleId() != 0 && bundle.getState() == Bundle.ACTIVE) {
                bundles.add(bundle);
            }
        }
        framework = started;
        instancePool.setBundleContext(started.getBundleContext());
        // Iterates over a copy, so a listener that registers another listener during the callback
        // does not disturb the loop.
        for (Object listener : new ArrayList(listeners)) {
            ((PluginManageListener) listener).pluginsStarted(bundles);
        }
    }

    /**
     * プラグインのアクションを作ります。同じクラス名には同じインスタンス (またはその名前で登録された
     * OSGi サービス) を返します。
     *
     * @param className plugin.xml の action 要素の class 属性
     * @param bundle アクションを定義したバンドル
     * @return アクション
     * @throws PluginStateException クラスを読み込めない、または作れないとき
     */
    public synchronized IPluginActionDelegate createAction(String className, Bundle bundle) {
        // Reuse of instances per class name is handled by the pool, whose bundle context is set in
        // start().
        return (IPluginActionDelegate) instancePool.create(className, bundle);
    }

    /**
     * 起動したプラグインの plugin.xml が modelTab の拡張ポイントに定義したタブを、バンドルの順に作ります。
     * フレームワークが起動していなければ空です。IPluginModelTab でないものは飛ばします。
     *
     * @return IPluginModelTab のリスト
     */
    public synchronized List getModelTabs() {
        List tabs = new ArrayList();
        BundleContext context = getContext();
        // Before start() succeeds there is no context, and an empty list is returned.
        if (context == null) {
            return tabs;
        }
        PluginViewBuilder builder;
        try {
            // A new builder and parser are made on each call, so every plugin.xml is read again
            // each time tabs are requested.
            builder = new PluginViewBuilder(MODEL_TAB_POINT, XPathFactory.newInstance().newXPath(),
                    DocumentBuilderFactory.newInstance().newDocumentBuilder());
        } catch (ParserConfigurationException e) {
            logger.warn("plugin model tabs not read", e);
            return tabs;
        }
        builder.setBundleContext(context);
        builder.load();
        for (Object view : builder.getViews()) {
            // Views of other types are logged and left out instead of failing the whole list.
            if (view instanceof IPluginModelTab) {
                tabs.add(view);
            } else {
                logger.warn("model tab {} is not an IPluginModelTab", view);
            }
        }
        return tabs;
    }
}
