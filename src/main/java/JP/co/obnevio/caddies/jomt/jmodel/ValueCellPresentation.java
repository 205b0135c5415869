/*
 * Matrix value cell that adds one flag, autoLabel, telling whether its label was written as an
 * automatic cell value or by hand. Setting the flag marks the cell changed, and the flag travels
 * with the undo state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.Hashtable;

/**
 * マトリクス図の値のセル。表示する値はラベル、色はスタイル（塗り色・文字色）に持ちます。
 */
public class ValueCellPresentation extends CellPresentation {

	static final long serialVersionUID = 7103348571032146512L;

	/** ラベルが自動セルの値として書かれたものなら true。手で書いたラベルなら false */
	private boolean autoLabel = false;

	public ValueCellPresentation() {
	}

	/**
	 * @return ラベルが自動セルの値として書かれたものなら true
	 */
	public boolean isAutoLabel() {
		return autoLabel;
	}

	/**
	 * ラベルが自動セルの値として書かれたものかどうかを設定します。
	 */
	public void setAutoLabel(boolean autoLabel) {
		setChanged();
		this.autoLabel = autoLabel;
	}

	@Override
	public void storeState(Hashtable dest) {
		super.storeState(dest);
		dest.put("autoLabel", Boolean.valueOf(autoLabel));
	}

	@Override
	public void restoreState(Hashtable source) {
		super.restoreState(source);
		Object v = source.get("autoLabel");
		// A snapshot without the key keeps the current flag.
		if (v != null) {
			autoLabel = ((Boolean) v).booleanValue();
		}
	}
}
