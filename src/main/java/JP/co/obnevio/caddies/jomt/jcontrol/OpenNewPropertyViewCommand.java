/*
 * Base for commands that show one model element in a new property view. The subclass returns the
 * element from getTargetElement, and null means do nothing. execute builds a PropertyView and
 * shows the element together with the triggering event. Unless the environment is headless or in
 * batch mode, it puts the view in a modeless JDialog owned by the main frame, titled with the
 * element's name and given a close button. Closing the dialog disposes the view. The three getters
 * return the event's source when it has the matching type, and null otherwise.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.jomt.jview.SelectionTarget;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingClosePanel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import unnamed.PresentationPeer;
import unnamed.PropertyTarget;

/**
 * 対象のモデル要素を新しいプロパティビューで開くコマンドの基底クラス。<br>
 * サブクラスは {@link #getTargetElement()} で開く要素を返します。
 * 要素が無い (null) ときは何もしません。
 */
public abstract class OpenNewPropertyViewCommand extends BaseCommand {

    /** このコマンドが最後に開いたプロパティビュー */
    protected PropertyView propertyView;

    /**
     * 開く対象のモデル要素を返します。
     *
     * @return 対象のモデル要素、対象が無ければ null
     */
    protected abstract UModelElement getTargetElement();

    /**
     * 表示するエディタの種別を返します。既定は 0 (基本のエディタ) です。
     *
     * @return エディタの種別
     */
    protected int getEditorType() {
        // Overridable by subclasses, but execute never reads it.
        return 0;
    }

    @Override
    public void execute() {
        UModelElement element = getTargetElement();
        if (element == null) {
            return;
        }
        // The field is replaced on each run and is filled even when no dialog follows.
        propertyView = new PropertyView();
        propertyView.showElement(element, event);
        // Any one of the three checks stops before any Swing window is created.
        if (GraphicsEnvironment.isHeadless() || AppContext.isHeadless() || AppContext.isBatchMode()) {
            return;
        }
        // false makes the dialog modeless. The owner is null when there is no application context
        // or no main frame.
        JDialog dialog = new JDialog(getOwnerFrame(), element.getNameString(), false);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(propertyView.getComponent());
        // The anonymous listener needs a final variable; it keeps this dialog's view even after a
        // later execute replaces the field.
        final PropertyView shown = propertyView;
        // 閉じたビューはモデルの変更を追わない
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Disposing on close stops a view nobody can see from following model changes.
                shown.dispose();
            }
        });
        SwingClosePanel closePanel = new SwingClosePanel();
        closePanel.setView(propertyView);
        closePanel.setDialog(dialog);
        closePanel.addCloseButton();
        dialog.pack();
        // With a null owner, Swing centres the dialog on the screen.
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * @return コマンドのきっかけになった部品 (イベントの発生元)。部品でなければ null
     */
    protected PresentationPeer getPeer() {
        // A command run without an event has no source, so null is returned.
        Object source = event != null ? event.getSource() : null;
        return source instanceof PresentationPeer ? (PresentationPeer) source : null;
    }

    /**
     * @return コマンドのきっかけになった選択対象 (イベントの発生元)。選択対象でなければ null
     */
    protected SelectionTarget getSelectionTarget() {
        Object source = event != null ? event.getSource() : null;
        return source instanceof SelectionTarget ? (SelectionTarget) source : null;
    }

    /**
     * @return コマンドのきっかけになったプロパティビューの対象 (イベントの発生元)。対象でなければ null
     */
    protected PropertyTarget getPropertyTarget() {
        Object source = event != null ? event.getSource() : null;
        return source instanceof PropertyTarget ? (PropertyTarget) source : null;
    }

    private static Frame getOwnerFrame() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        ManagementView main = AppContext.applicationContext.getMainFrame();
        return main != null ? main.getFrame() : null;
    }
}
