/*
 * Base command that opens a hyperlink through HyperlinkNavigator: a link set with setHyperlink is
 * used, otherwise createHyperlink supplies one, and a null result does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ハイパーリンクを開くコマンドの親クラス
 *
 */
public class OpenHyperlinkCommand extends BaseCommand {

    /** ハイパーリンク */
    private Hyperlink hyperlink;

    /**
     * 処理を記述するメソッドです。
     */
    @Override
    public void execute() {

        // A created link is stored in the field, so later executes on the same instance reuse it
        // without calling createHyperlink again.
        if (hyperlink == null) {
            // 子クラスでの処理に委譲
            hyperlink = createHyperlink();
        }

        // 開くハイパーリンクの取得ができなかった場合
        if (hyperlink == null) {
            return;
        }

        HyperlinkNavigator.open(hyperlink);
    }

    /**
     * ハイパーリンクを設定します。
     *
     * @param hyperlink 保存されたハイパーリンク
     */
    public void setHyperlink(Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }

    /**
     * ハイパーリンクを作成します。
     *
     * @return ハイパーリンク
     */
    protected Hyperlink createHyperlink() {
        return null;
    }
}
