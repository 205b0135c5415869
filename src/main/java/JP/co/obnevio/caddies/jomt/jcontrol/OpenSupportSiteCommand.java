/*
 * Takes the URL from the product property product.support_url and lets OpenURLCommand's execute
 * open it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

/**
 * サポートサイトを開くコマンドです。URL は製品プロパティ product.support_url です。
 * 設定が無いときは何も開かず、状態を失敗にします。
 */
public class OpenSupportSiteCommand extends OpenURLCommand {

	/**
	 * サポートサイトを開きます。
	 */
	@Override
	public void execute() {
		setURL(SystemSettings.getJudeProperties().getString("product.support_url"));
		super.execute();
	}
}
