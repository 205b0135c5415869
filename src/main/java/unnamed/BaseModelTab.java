package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * プロパティビューのタブ一つ分のパネルの基底クラスです。<br>
 * 要素を初めて設定したときに {@link #buildPanel()} で部品を作り、設定のたびに
 * {@link #updatePanel()} で表示をその要素に合わせます。
 */
public abstract class BaseModelTab extends JPanel {

    private static final long serialVersionUID = 1L;

    private boolean built = false;

    public BaseModelTab() {
        super(new BorderLayout());
    }

    /**
     * @return タブが扱う値のリスト
     */
    public abstract List getModelParameters();

    /**
     * @return タブの名前
     */
    public abstract String getTabName();

    /**
     * 部品を作ってこのパネルに加えます。最初の {@link #setModel(UModelElement)} で一度だけ呼ばれます。
     */
    protected abstract void buildPanel();

    /**
     * 表示を今の要素に合わせます。
     */
    protected abstract void updatePanel();

    /**
     * 表示する要素を設定します。部品がまだなければ作り、表示を更新します。
     *
     * @param element 要素
     */
    public void setModel(UModelElement element) {
        if (!built) {
            built = true;
            buildPanel();
        }
        updatePanel();
    }
}
