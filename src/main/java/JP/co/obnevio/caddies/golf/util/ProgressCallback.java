package JP.co.obnevio.caddies.golf.util;

/**
 * 進捗ダイアログから処理への通知.
 */
public interface ProgressCallback {

	/**
	 * 利用者が取消しを押したときに呼ばれる.
	 */
	void cancel();
}
