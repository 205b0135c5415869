package unnamed;

/**
 * アクティビティ図の要素を見せる部品です。
 */
public interface ActivityElementPeer extends ModelElementPeer {

}
