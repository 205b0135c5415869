package unnamed;

/**
 * プロパティビューや図で要素を見せ、その要素のプロパティビューを開くコマンドの
 * きっかけ (イベントの発生元) になる部品です。
 */
public interface PresentationPeer {
}
