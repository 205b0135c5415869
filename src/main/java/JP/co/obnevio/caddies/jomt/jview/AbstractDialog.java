/*
 * Base for modal dialogs laid out as an optional header, a central component and a right-aligned
 * row of buttons. The constructor calls initContents, which gets its parts from the overridable
 * createHeaderPanel and createButtonPanel factories and then packs the dialog. The dialog listens
 * to its own buttons. actionPerformed records whether OK was the source, then hides and disposes
 * the dialog, so callers read isOk afterwards.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 説明パネル、内容、ボタンパネルからなるモーダルダイアログの基底クラス。<br>
 * コンストラクタで {@link #initContents()} を呼んで内容を組み立てます。
 */
public abstract class AbstractDialog extends BaseDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** OK ボタン */
    protected JButton okButton;

    /** ダウンロードボタン */
    protected JButton downloadButton;

    /** 内容コンポーネント */
    protected Component mainComponent;

    /** OK で閉じられた場合 true */
    protected boolean confirmed = false;

    /**
     * @param owner 親フレーム
     */
    public AbstractDialog(JFrame owner) {
        // The true flag asks BaseDialog for a modal dialog, as the class comment describes.
        super(owner, true);
        // initContents runs inside the constructor chain of any subclass. Subclass overrides
        // therefore run before the subclass's own field initializers and constructor body, so
        // mainComponent must already be set at this point to appear.
        initContents();
        // Centering comes after the pack in initContents, so it uses the dialog's final size.
        setLocationRelativeTo(owner);
    }

    /**
     * 内容を組み立てます。説明パネルを上、内容コンポーネントを中央、
     * ボタンパネルを下に置きます。
     */
    protected void initContents() {
        JPanel basePanel = new JPanel(new BorderLayout());
        JPanel header = createHeaderPanel();
        if (header != null) {
            basePanel.add(header, BorderLayout.NORTH);
        }
        // With no main component the center stays empty, and only the header and the buttons are
        // packed.
        if (mainComponent != null) {
            basePanel.add(mainComponent, BorderLayout.CENTER);
        }
        basePanel.add(createFooterPanel(), BorderLayout.SOUTH);
        getContentPane().add(basePanel);
        pack();
    }

    /**
     * 説明パネルを作成します。
     *
     * @return 説明パネル。無い場合は null
     */
    protected JPanel createHeaderPanel() {
        return null;
    }

    /**
     * ボタンパネルを作成します。既定では OK ボタンだけを置きます。
     *
     * @return ボタンパネル
     */
    protected JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        // The button is kept in okButton because actionPerformed compares the event source with
        // it.
        okButton = new JButton(getMessage("projectview.button.ok.label"));
        okButton.addActionListener(this);
        panel.add(okButton);
        return panel;
    }

    /**
     * ボタンパネルを右寄せにした下部パネルを作成します。
     *
     * @return 下部パネル
     */
    protected JPanel createFooterPanel() {
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        footer.add(createButtonPanel());
        return footer;
    }

    /**
     * リソースから文字列を取得します。見つからない場合はキーを返します。
     *
     * @param key キー
     * @return 文字列
     */
    protected String getMessage(String key) {
        return ErrorReporter.getText(key);
    }

    /**
     * OK で閉じられたかどうかを返します。
     *
     * @return OK で閉じられた場合 true
     */
    public boolean isOk() {
        return confirmed;
    }

    /**
     * ダイアログで選択されたものを返します。
     *
     * @return 選択されたもののリスト。選択するものが無いダイアログでは空
     */
    public List getSelection() {
        return new ArrayList();
    }

    /**
     * OK ボタンでは確定して閉じ、それ以外では確定せずに閉じます。
     *
     * @param e アクションイベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the OK button confirms. Any other button this dialog listens to closes it with
        // confirmed left false.
        confirmed = e.getSource() == okButton;
        setVisible(false);
        // The dialog is hidden first, then dispose releases its window resources.
        dispose();
    }
}
