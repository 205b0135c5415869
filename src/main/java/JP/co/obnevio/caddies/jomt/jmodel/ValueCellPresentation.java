package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * マトリクス図の値のセル。表示する値はラベル、色はスタイル（塗り色・文字色）に持ちます。
 */
public class ValueCellPresentation extends CellPresentation {

	static final long serialVersionUID = 7103348571032146512L;

	public ValueCellPresentation() {
	}
}
