/*
 * Declares an owner of a String-keyed style map with add, remove, clear and lookup by key. Lookups
 * can fall back to diagram, project and system defaults, and setStyles applies a whole map.
 * getProject supplies the UModel that the project-level default lookup takes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.util.Map;

public interface IStyleMapOwner {
	public Map getStyleMap();

	public String getStyleMapFromKey(String key);

	public void addStyleMap(String styleKey, String styleValue);

	public void removeStyleMap(String styleKey);

	public void clearStyleMap();

    /**
     * 与えられたキーと値がスタイルとしてサポートされているかどうかを返します
     * @param key String キー
     * @param value String 値
     * @return boolean サポートされてればtrue、そうでなければfalse
     */
    default boolean isSupportedStyle(String key, String value) {
    	// The default accepts every key and value pair, so only implementers that override it
    	// reject anything. isSupportedStyleKey has no default and must be written by each
    	// implementer.
    	return true;
    }

    /**
     * 与えられた属性がサポートされているかどうかを返します
     * @param key String キー
     * @return boolean サポートされてればtrue、そうでなければfalse
     */
    public boolean isSupportedStyleKey(String key);

	/**
	 * スタイルマップでkeyに対するvalueが"auto"の場合に、level-requiredのデフォルト値を取得して返します。
	 * 参照は要素レベル→図レベル→プロジェクトレベルの順番です。
	 */
	public String getValueStringWithAuto(String styleType);

	public UModel getProject();

	/**
	 * The diagram and project key builders each take a style type and return the key to look up at
	 * that level.
	 */
	public String getStyleKeyForDiagram(String styleType);


	public String getStyleKeyForProject(String styleType);

	public String getDefaultStyleFromDiagram(String styleType);

	/**
	 * Unlike the diagram-level lookup, this one takes the UModel explicitly, which getProject can
	 * supply.
	 */
	public String getDefaultStyleFromProject(UModel project, String styleType);

	/**
	 * モデルオプションのカテゴリ：スタイルの記述のキーから値を取ってきます。<BR>
	 */
	public String getDefaultStyleFromSystem(String styleKey);

	/**
	 * ｘ、ｙ、ｗ、ｈの変更が終わった時に呼び出されます<BR>
	 * スタイルマップの変更があった場合は別途呼び出してください<BR>
	 * Graphの入っていないロジカルElementでは意味はありません<BR>
	 */
	void setStyles(Map styleMap);

}
