/*
 * Base for commands that move model elements under a new parent. It gives them a shared check that
 * asks the user first, but only when the move would delete something and the confirm preference is
 * on.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 親変更コマンドの抽象基底クラス。<br>
 *
 */
public abstract class AbstractChangeParentCommand extends BaseCommand {

    /**
     * モデルの親変更の実施を確認します。<br>
     *
     * @param newParent 新しい親要素
     * @param ltList 変更対象要素のリスト
     * @return 変更する場合:true 変更しない場合:false
     */
    public boolean confirmChangeParent(
        UModelElement newParent, List ltList) {
        // With the preference off, the move goes ahead without checking any element.
        if (!AppContext.preferences.getBoolean("basic.confirm_modifying_elements_on_diagram")) {
            return true;
        }
        boolean flag = false;
        // The list is passed through JomtUtilities.cast for UFeature before each element is
        // wrapped as a SimpleModelElement.
        Iterator iterator =
            ((List) JomtUtilities.cast(UFeature.class, ltList))
                .iterator();
        while (iterator.hasNext()) {
            SimpleModelElement su = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(
                (UModelElement)iterator.next());
            // One element that would cause a deletion is enough to need confirmation, so the scan
            // stops at the first.
            if (su.willCauseDeletionWithChangeParent(newParent)) {
                flag = true;
                break;
            }
        }
        if (flag) {
            // Only a dialog result of 0 counts as agreement. Any other answer cancels the move.
            return ErrorReporter
                .showConfirmDialog(
                    "app",
                    "confirm_before_model_modification.message")
                == 0;
        }
        // No element would cause a deletion, so the move proceeds without asking.
        return true;
    }

}
