package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * テーブル行表示クラス
 */
public interface ITableRowPresentation extends IJomtPresentation {

	/**
	 *　モデルID
	 */
	public String getModelId();

	/**
	 *　表示文字列
	 */
	public String getText();

	/**
	 *　モデルパス
	 */
	public String getModelPath();

}
