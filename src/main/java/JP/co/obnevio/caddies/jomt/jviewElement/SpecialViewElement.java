package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * 図の上にあっても、選んで操作する対象としては扱わないビュー (関係を作るときなどに選べる要素から外します)。
 */
public interface SpecialViewElement {
}
