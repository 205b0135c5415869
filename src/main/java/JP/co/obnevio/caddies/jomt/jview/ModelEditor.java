package JP.co.obnevio.caddies.jomt.jview;

/**
 * 一つのモデル要素を編集するエディタ (ユースケース記述など)。編集している要素は getTargetElement が
 * 返します。
 */
public interface ModelEditor extends EditableElement {
}
