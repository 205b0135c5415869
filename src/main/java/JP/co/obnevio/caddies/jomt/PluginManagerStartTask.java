/*
 * Starts the plugin manager with the command-line arguments, after registering the plugin UI
 * manager as its listener and marking it started in AppContext.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import com.fenralia.astah.extension.plugin.PluginManager;
import com.fenralia.astah.extension.plugin.ui.PluginUIManager;

/**
 * Pluginマネージャーの起動処理用Runnable
 */
class PluginManagerStartTask implements Runnable {
	final PluginManager manager;
	final String[] args;
	/**
	 * @param jude Judeクラスのインスタンス
	 * @param manager Pluginマネージャー
	 * @param args コマンドライン引数
	 *
	 */
	PluginManagerStartTask( Jude jude, PluginManager manager, String[] args ) {
		this.manager = manager;
		this.args = args;
	}
	/**
	 * Pluginマネージャーを起動する。
	 */
	@Override
	public void run(){
		// The listener is added and the flag is set before start is called, so both are already in
		// place while start runs, even if start fails.
		manager.addPluginManageListener(PluginUIManager.getInstance());
		AppContext.pluginManagerStarted = true;
		manager.start(args);
	}

}
