/*
 * Switches the display of tagged values on the selected object-flow and action state
 * presentations. With no tagged-value name set, each such presentation gets showTaggedValues set
 * from the firing menu item's checked state and is resized. With a name set by setArgument, the
 * first such presentation has that one tagged value's visibility flag changed. All changes run in
 * a transaction that this command always begins itself.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ShowTaggedValueCommand extends BaseCommand {

    protected IUPresentation[] presentations = null;

    /** 
     * このコマンドの処理対象となるプレゼンテーションのタグ付き値名を設定する。
     * @param value タグ付き値名
     */
    @Override
    public void setArgument(String value) {
        this.taggedValueName = value;
    }

    /**
     * Null selects the branch that switches all tagged values; otherwise it names the single
     * tagged value changed on the first target.
     */
    private String taggedValueName;

    /**
     * 処理対象となるプレゼンテーションを取得する。
     * @return プレゼンテーションの集合。選択中のプレゼンテーションが取得できなければnullを返す
     */
    protected List getStateTargets() {
        // Keeps only object-flow and action state presentations from the selection. Other types
        // are ignored, and an empty list is returned when none qualify.
        DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
        UPresentation[] presentations = dv.getSelectedPresentations();
        if (presentations == null) {
            return null;
        }

        List t = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IObjectFlowStatePresentation
                    || presentations[i] instanceof IActionStatePresentation) {
                t.add(presentations[i]);
            }
        }
        return t;
    }

    private boolean isMenuItemSelected() {
        // Reads the checked state of the component that fired the command, so the event source
        // must be a JMenuItem.
        return ((JMenuItem) event.getSource()).isSelected();
    }

    @Override
    public void execute() {
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

        try {
            getStateTargets();
            try {
                doc.beginTransaction();

                if (taggedValueName == null) {
                    for (Iterator iter = getStateTargets().iterator(); iter.hasNext();) {
                        // Each target is cast to ILabelPresentation for resize and to
                        // ISimpleStatePresentation to set the flag, so the filtered types must
                        // implement both or the cast throws.
                        ILabelPresentation p = (ILabelPresentation) iter.next();
                        if (p instanceof IObjectFlowStatePresentation
                                || p instanceof IActionStatePresentation) {
                            ((ISimpleStatePresentation) p).setShowTaggedValues(isMenuItemSelected());
                        }
                        p.resize();
                    }
                } else {
                    // Only the first target is used. With no qualifying selection, get(0) throws,
                    // the transaction is aborted and the error is reported by the outer catch.
                    ISimpleStatePresentation p = (ISimpleStatePresentation) getStateTargets().get(0);
                    UModelElement model = p.getModel();
                    SimpleModelElement sme = new SimpleModelElement(doc, model);
                    // The tagged value is looked up by name on the element through a
                    // SimpleModelElement bound to the current store.
                    UTaggedValue taggedValue = sme.getTaggedValue(taggedValueName);
                    p.setTaggedValueVisibility(taggedValue, !p.isHidenTaggedValue(taggedValue));
                    p.resize();
                }

                doc.commitTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                doc.abortTransaction();
            } catch (Exception e) {
                // Errors other than transaction errors abort and are rethrown, so the outer catch
                // reports each failure once.
                doc.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }


    }
}
