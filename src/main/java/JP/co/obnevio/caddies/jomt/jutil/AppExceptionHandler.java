package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 未捕捉エクセプションを処理するクラスです。
 *
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final Logger logger = LoggerFactory.getLogger(AppExceptionHandler.class);

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Out-of-memory errors skip ErrorReporter and are shown with a plain JOptionPane.
		if(e instanceof OutOfMemoryError) {
			showOutOfMemoryError(e);
			return;
		}
		
		try {
			// 障害解消用にメッセージ表示
			ErrorReporter.showException(e);
		} catch(Exception reportException) {
			// If showing the dialog fails, the original exception is logged along with
			// that failure.
			logger.error("UNCAUGHT EXCEPTION HAS OCCURRED!!", e);
			logger.error("Failed to show the error dialog.", reportException);
		}
	}

	/**
	 * Only the first OutOfMemoryError is shown; later ones return silently.
	 */
	private static boolean outOfMemoryReported;

	private static void showOutOfMemoryError(Throwable e) {
		if(outOfMemoryReported) {
			return;
		}
		outOfMemoryReported = true;

		final String message = "Failed due to out of memory. Increase the heap size and restart Astah.";
		final String title = "[OutOfMemory] Increase heap size and restart Astah.";
		
		logger.error("error has occurred.", e);
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.PLAIN_MESSAGE);
	}

}
