package JP.co.obnevio.caddies.golf.util;

/**
 * 処理中の情報とエラーのメッセージを受け取る.
 */
public interface MessageSink {

	/**
	 * 情報メッセージを受け取る.
	 */
	void info(String message);

	/**
	 * エラーメッセージを受け取る.
	 */
	void error(String message);

	/**
	 * エラーを受け取ったか.
	 */
	boolean hasErrors();
}
