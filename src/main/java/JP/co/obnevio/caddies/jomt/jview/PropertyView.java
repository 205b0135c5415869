package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import unnamed.View;

/**
 * 選択したモデル要素の名前、種類、所有者を表で示すプロパティビュー。
 */
public class PropertyView implements View {

    private final DefaultTableModel model =
        new DefaultTableModel(new Object[] {"Property", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

    private final JTable table = new JTable(model);

    private final JScrollPane scrollPane = new JScrollPane(table);

    private UModelElement targetElement;

    /**
     * 要素を表示します。
     *
     * @param element 表示する要素。モデル要素でなければ表を空にします
     * @param event 表示のきっかけになったイベント
     */
    public void showElement(UElement element, EventObject event) {
        model.setRowCount(0);
        targetElement = element instanceof UModelElement ? (UModelElement) element : null;
        if (targetElement == null) {
            return;
        }
        model.addRow(new Object[] {"Name", targetElement.getNameString()});
        model.addRow(new Object[] {"Type", getTypeName(targetElement)});
        UNamespace owner = targetElement.getNamespace();
        model.addRow(new Object[] {"Owner", owner != null ? getLabel(owner) : ""});
    }

    /**
     * @return 表示しているモデル要素、なければ null
     */
    public UModelElement getTargetElement() {
        return targetElement;
    }

    /**
     * @return 表を入れたスクロールペイン
     */
    public Component getComponent() {
        return scrollPane;
    }

    /**
     * 表示をやめ、表を空にします。
     */
    public void dispose() {
        showElement(null, null);
    }

    /**
     * 表は自分で作るので、peer の部品は加えません。
     */
    @Override
    public void addComponent(ViewComponent component) {
    }

    @Override
    public void remove() {
        dispose();
    }

    @Override
    public String getViewTitle() {
        return targetElement != null ? getLabel(targetElement) : "";
    }

    @Override
    public String getViewDescription() {
        return targetElement != null ? getTypeName(targetElement) : "";
    }

    /**
     * 選択されたら表の内容を選び直せるよう、表にフォーカスを移します。
     */
    @Override
    public void viewSelected() {
        table.requestFocusInWindow();
    }

    /**
     * 選択が外れたら表の行の選択を解きます。
     */
    @Override
    public void viewUnselected() {
        table.clearSelection();
    }

    /**
     * @param element モデル要素
     * @return 名前、名前がなければ種類の名前
     */
    static String getLabel(UModelElement element) {
        String name = element.getNameString();
        return name != null && !name.isEmpty() ? name : getTypeName(element);
    }

    /**
     * 実装クラス名から先頭の U と末尾の Imp を除いた種類の名前を返します (UClassImp なら Class)。
     */
    static String getTypeName(UModelElement element) {
        String name = element.getClass().getSimpleName();
        if (name.endsWith("Imp")) {
            name = name.substring(0, name.length() - 3);
        }
        if (name.length() > 1 && name.charAt(0) == 'U' && Character.isUpperCase(name.charAt(1))) {
            name = name.substring(1);
        }
        return name;
    }
}
