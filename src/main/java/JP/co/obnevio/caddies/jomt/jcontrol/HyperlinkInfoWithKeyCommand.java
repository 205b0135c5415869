package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 図エディタ (マトリックスも) のキーとポップアップメニューからの、選択された要素のハイパーリンクの編集。
 * 選択は SelectionManager が持つので、構造ツリーからの編集と同じ表で編集します。
 */
public class HyperlinkInfoWithKeyCommand extends HyperlinkInfoFromPrjCommand {
}
