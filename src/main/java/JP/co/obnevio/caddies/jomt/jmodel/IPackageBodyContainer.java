package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 見出し（名前のタブ）と本体を持つ入れ物の図要素。
 */
public interface IPackageBodyContainer {

	/** 見出しの既定の幅（ステレオタイプと名前に余白を加えたもの） */
	double getDefaultHeaderWidth();

	/** 見出しの既定の高さ */
	double getDefaultHeaderHeight();
}
