package JP.co.obnevio.caddies.golf.model;

import java.util.HashMap;
import java.util.Map;

/**
 * コピーしたスタイル (スタイル名 -> 値) を貼り付けまで保持する.
 */
public class StyleClipboard {

	private Map styleMap;

	public StyleClipboard() {
	}

	/**
	 * コピーしたスタイルを返す. 何もコピーしていなければ null.
	 */
	public Map getStyleMap() {
		return styleMap;
	}

	/**
	 * スタイルをコピーする (渡したマップの複製を持つ). null で空にする.
	 */
	public void setStyleMap(Map map) {
		styleMap = map == null ? null : new HashMap(map);
	}
}
