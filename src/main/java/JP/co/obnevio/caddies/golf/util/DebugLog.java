/*
 * Thin static wrapper over one SLF4J logger for debug, error and warning output. It also reports
 * the caller's source position, taken from a freshly created stack trace.
 */
package JP.co.obnevio.caddies.golf.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * デバッグ用のログ出力.
 */
public final class DebugLog {

	private static final Logger logger = LoggerFactory.getLogger(DebugLog.class);

	private DebugLog() {
	}

	/**
	 * デバッグメッセージを出力する.
	 */
	public static void debug(String message) {
		logger.debug(message);
	}

	/**
	 * エラーメッセージを出力する.
	 */
	public static void error(String message) {
		logger.error(message);
	}

	/**
	 * 呼び出し元の位置をデバッグ出力する.
	 */
	public static void log() {
		// The guard avoids building a stack trace when debug output is off.
		if (logger.isDebugEnabled()) {
			logger.debug("reached {}", caller());
		}
	}

	/**
	 * 起こるはずのない箇所に来たことを, 呼び出しの経路とともに警告として出力する.
	 */
	public static void logUnexpected() {
		logger.warn("unexpected state at " + caller(), new Throwable("stack trace"));
	}

	private static String caller() {
		// The fixed frame index holds only while caller is invoked directly from log or
		// logUnexpected; another call path would report the wrong frame.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// 0: caller(), 1: log()/logUnexpected(), 2: その呼び出し元
		return trace.length > 2 ? trace[2].toString() : "?";
	}
}
