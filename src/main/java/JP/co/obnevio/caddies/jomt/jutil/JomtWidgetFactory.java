package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.CustomIconDialog;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.StereotypeColorDialog;
import JP.co.obnevio.caddies.jomt.jview.StereotypeDefinitionDialog;
import JP.co.obnevio.caddies.jomt.jview.UCDescriptionTemplateDialog;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.Frame;
import java.util.List;

import unnamed.GridDialog;

import javax.swing.SwingUtilities;

/**
 * コマンドが開くダイアログを作るファクトリ。
 * <p>
 * 起動処理が {@link AppContext#widgetFactory} に設定したものを使う。設定されていなければ
 * このクラスのものを設定して使う。
 */
public class JomtWidgetFactory {

    protected JomtWidgetFactory() {
    }

    /**
     * @return アプリケーションのファクトリ
     */
    public static synchronized JomtWidgetFactory getInstance() {
        if (AppContext.widgetFactory == null) {
            AppContext.widgetFactory = new JomtWidgetFactory();
        }
        return AppContext.widgetFactory;
    }

    /**
     * カスタムアイコンを選ぶダイアログを作る。
     *
     * @param owner メインウィンドウ (null 可)
     * @param definitions 選べるステレオタイプ定義
     * @param iconID いま使われているアイコンの ID
     * @return ダイアログ
     */
    public CustomIconDialog createCustomIconDialog(ManagementView owner, List definitions, String iconID) {
        return new CustomIconDialog(owner == null ? null : owner.getFrame(), definitions, iconID);
    }

    /**
     * @param owner 親のフレーム (null 可)
     * @param definition 編集するステレオタイプ定義
     * @return ステレオタイプ定義を編集するダイアログ
     */
    public StereotypeDefinitionDialog createStereotypeDefinitionDialog(Frame owner, StereotypeDefinition definition) {
        return new StereotypeDefinitionDialog(owner, definition);
    }

    /**
     * @param owner メインウィンドウ (null 可)
     * @return ステレオタイプ別の色を設定するダイアログ
     */
    public StereotypeColorDialog createStereotypeColorDialog(ManagementView owner) {
        return new StereotypeColorDialog(owner == null ? null : owner.getFrame());
    }

    /**
     * @param owner メインウィンドウ (null 可)
     * @return 格子点の表示、間隔、色を設定するダイアログ
     */
    public GridDialog createGridDialog(ManagementView owner) {
        return new GridDialog(owner == null ? null : owner.getFrame());
    }

    /**
     * @param owner 今の図エディタ (null 可)。そのウィンドウを親にする
     * @param templates 選べるユースケース記述テンプレート
     * @param applied いま適用されているテンプレート
     * @return 適用するテンプレートを選ぶダイアログ
     */
    public UCDescriptionTemplateDialog createUCDescriptionTemplateDialog(DiagramView owner, List templates,
            UCDescriptionTemplate applied) {
        return new UCDescriptionTemplateDialog(owner == null || owner.getEditor() == null ? null
                : SwingUtilities.getWindowAncestor(owner.getEditor().getComponent()), templates, applied);
    }
}
