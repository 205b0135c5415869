package JP.co.obnevio.caddies.golf.util;

/**
 * 道具類の全体設定.
 */
public final class UtilSettings {

	/** 整合性の検査を行うか. プロジェクトの比較では false にする. */
	public static boolean checkEnabled = true;

	private UtilSettings() {
	}
}
