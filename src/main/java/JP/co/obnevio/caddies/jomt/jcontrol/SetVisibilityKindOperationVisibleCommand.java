/*
 * Supplies the operation-visibility hooks to its classifier superclass. setArgument picks one of
 * four visibility kinds from a string, isVisible reads the matching operation-visibility flag of a
 * classifier presentation, setVisible adds or removes the matching operation filter key, and
 * refresh redraws the current diagram view. The kind must be set before isVisible or setVisible
 * run.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * クラスの可視範囲に応じた操作へのフィルタ設定を行います
 * 
 */
public class SetVisibilityKindOperationVisibleCommand extends SetVisibleForClassifierCommand {

    /**
     * 可視範囲
     */
    private UVisibilityKind visibilityKind = null;
    
    /**
     * 
     * 引数に'&'が含まれる場合、'&'より後ろの部分をスーパークラスに渡します。<br> <br>
     * 
     * '&'より前の部分が可視範囲の名前に一致した場合、当メンバ変数に格納します。
     * 
     * @param argument 引数
     */
    public void setArgument(String argument) {
        // A null argument changes nothing: neither the kind nor the superclass argument is set.
        if (argument != null) {
            int index = argument.indexOf('&');
            // Only the first '&' splits the string: for "a&b&c" the superclass gets "b&c" and "a"
            // is matched here. Without an '&', the whole string is matched here and the superclass
            // receives nothing.
            if (index != -1) {
                super.setArgument(argument.substring(index + 1));
                argument = argument.substring(0, index);
            }
            
            // Matching ignores case and compares against each kind's toString; a string that
            // matches none leaves the previous kind, possibly still null, in place.
            if (argument.equalsIgnoreCase(UVisibilityKind.PUBLIC.toString())) {
                this.visibilityKind = UVisibilityKind.PUBLIC;
            } else if (argument.equalsIgnoreCase(UVisibilityKind.PROTECTED.toString())) {
                this.visibilityKind = UVisibilityKind.PROTECTED;
            } else if (argument.equalsIgnoreCase(UVisibilityKind.PRIVATE.toString())) {
                this.visibilityKind = UVisibilityKind.PRIVATE;
            } else if (argument.equalsIgnoreCase(UVisibilityKind.PACKAGE.toString())) {
                this.visibilityKind = UVisibilityKind.PACKAGE;
            }
        }
    }

    /**
     * presentationの可視範囲がフィルタされているかを調べます<br>
     * 
     * @param presentation プレゼンテーション
     * @return フィルタされている場合、true
     */
    protected boolean isVisible(IClassifierPresentation presentation) {
        // Stays false if the kind equals none of the four.
        boolean result = false;
        
        // Needs a kind from setArgument, since equals is called on the field.
        if (this.visibilityKind.equals(UVisibilityKind.PUBLIC)) {
            result = presentation.isPublicOperationVisibility();
        } else if (this.visibilityKind.equals(UVisibilityKind.PROTECTED)) {
            result = presentation.isProtectedOperationVisibility();
        } else if (this.visibilityKind.equals(UVisibilityKind.PRIVATE)) {
            result = presentation.isPrivateOperationVisibility();
        } else if (this.visibilityKind.equals(UVisibilityKind.PACKAGE)) {
            result = presentation.isPackageOperationVisibility();
        }
        return result;
    }

    /**
     * presentationをフィルタ、あるいはフィルタ設定を解除します<br>
     * 
     * @param presentation プレゼンテーション
     * @param toset フィルタ設定の有無
     */
    protected void setVisible(IClassifierPresentation presentation, boolean toset) {
        if (this.visibilityKind.equals(UVisibilityKind.PUBLIC)) {
            // Each filter key joins the kind with "operation"; for example, PRIVATE uses
            // "privateoperation".
            this.applyFilter(presentation, toset, "publicoperation");
        } else if (this.visibilityKind.equals(UVisibilityKind.PROTECTED)) {
            this.applyFilter(presentation, toset, "protectedoperation");
        } else if (this.visibilityKind.equals(UVisibilityKind.PRIVATE)) {
            this.applyFilter(presentation, toset, "privateoperation");
        } else if (this.visibilityKind.equals(UVisibilityKind.PACKAGE)) {
            this.applyFilter(presentation, toset, "packageoperation");
        }
    }

    private void applyFilter(IClassifierPresentation _presentation, boolean _toSet, String _key) {
        // The flag picks between adding and removing, so one method serves both directions for all
        // four keys.
        if (_toSet) {
            _presentation.setOperationVisibilityFilter(_key);
        } else {
            _presentation.removeOperationVisibilityFilter(_key);
        }
    }

    /**
     * プレゼンテーションを更新します
     */
    protected void refresh() {
        // Fails if no diagram view is current.
        AppContext.applicationContext.getCurrentDiagramView()
            .refresh();
    }
}
