package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * モデルの木 (チェック付きの木など) のノードが持つモデル要素。
 */
public class ModelElementUserObject extends PresentationHolder {

	/**
	 * @param o モデル要素
	 */
	public ModelElementUserObject(Object o) {
		super(o);
	}
}
