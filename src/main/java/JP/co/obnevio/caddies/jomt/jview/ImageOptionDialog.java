package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 書き出す図を選び (項目のラジオボタン)、画像の形式 (png, jpg, emf, swf) を選ぶダイアログ。
 * 表示したまま待ち、OK なら結果は 1 です。
 */
public class ImageOptionDialog extends SingleChoiceDialog {

    /** 選べる画像の形式 */
    static final String[] FORMATS = { "png", "jpg", "emf", "swf" };

    /** 形式の選択欄 (親のコンストラクタが表示する前に作ります) */
    private JComboBox formatBox;

    /**
     * @param parent 親のダイアログ
     * @param title タイトル
     * @param bundle メッセージのリソース ("app" など)
     * @param messageKey 上に出すメッセージのキー
     * @param items 選ぶ項目の表示名
     */
    public ImageOptionDialog(JDialog parent, String title, String bundle, String messageKey, List items) {
        super(parent, title, null, ErrorReporter.getMessage(bundle, messageKey, null), items);
    }

    @Override
    protected void layoutItems(JPanel panel, ItemLayout l) {
        formatBox = new JComboBox(FORMATS);
        l.addRow(panel, new JComponent[] { new JLabel(), formatBox, new JLabel() });
    }

    @Override
    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton(translate("projectview.button.ok.label"));
        buttonPanel.add(okButton);
        okButton.addActionListener((ActionEvent e) -> {
            ButtonModel selected = buttonGroup.getSelection();
            selectedIndex = selected != null ? Integer.parseInt(selected.getActionCommand()) : -1;
            result = 1;
            setVisible(false);
        });
        return buttonPanel;
    }

    /**
     * @return 選ばれた画像の形式 ("png", "jpg", "emf", "swf")
     */
    public String getImageFormat() {
        return (String) formatBox.getSelectedItem();
    }
}
