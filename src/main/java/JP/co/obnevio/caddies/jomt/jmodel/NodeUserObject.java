package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 比較・マージの木のノードが持つもの。モデル要素か、要素でないもの (変更の項目) を持ちます。
 */
public class NodeUserObject extends PresentationHolder {

	/**
	 * @param o モデル要素か変更の項目
	 */
	public NodeUserObject(Object o) {
		super(o);
	}

	/**
	 * @return 変更の項目。要素のノードなら null
	 */
	public Object getChangeItem() {
		return getValue();
	}
}
