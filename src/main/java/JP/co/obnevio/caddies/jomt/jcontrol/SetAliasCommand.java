/*
 * Writes an alias string onto the model element or presentation behind a tree node, inside one
 * transaction on the current project's entity store. Callers supply the text with setArgument, the
 * type with setAliasType and the node with setTreeNode, and execute reads all three. Type 2 writes
 * the first alias and type 3 the second. Any other type, a missing node, or a holder with neither
 * element nor presentation makes execute return before a transaction is opened. Exceptions are
 * shown through ErrorReporter rather than thrown out of execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.JomtTreeNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ModelElementText;

/**
 * エイリアスを設定するコマンドです。
 * 
 */
public class SetAliasCommand extends BaseCommand {
    /**
     * エイリアステキストを保持します。
     */
    private String aliasText = "";

    /**
     * エイリアスタイプを保持します。
     */
    private int aliasType;
    
    /**
     * ツリーノードを保持します。
     */
    private JomtTreeNode treeNode;
    
    /**
     * コンストラクタです。
     */
    public SetAliasCommand() {
    }
    
    /**
     * エイリアステキストを設定します。
     */
    @Override
    public void setArgument(String aliasStrings) {
        // Kept exactly as given; execute passes it unchanged to whichever alias setter runs.
        aliasText = aliasStrings;
    }
    
    /**
     * エイリアスを設定します。
     */
    @Override
    public void execute() {
        try {
            EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
            Object target = null;
            // The instanceof test also covers a node that was never set, so target stays null and
            // execute returns early.
            if (treeNode instanceof JomtTreeNode) {
                // The node's user object must be a PresentationHolder; any other object makes this
                // cast fail, and the outer catch reports it.
                PresentationHolder holder 
                        = (PresentationHolder) treeNode.getUserObject();
                target = holder.getElement();
                // The model element is preferred, and the presentation is used only when the
                // holder has no element.
                if (target == null) {
                    target = holder.getPresentation();
                }
            }
            
            if (target == null
                    || (aliasType != 2
                            && aliasType != 3)) {
                // 対象がない、またはエイリアスタイプが対象外
                return;
            }
            try {
                doc.beginTransaction();
                
                // 対象を取得できたら
                if (target instanceof UModelElement) {
            	    UModelElement mElement = (UModelElement)target;
            	    // The guard above leaves only 2 or 3 here, so the else branch handles type 3.
            	    if (aliasType == 2) {
            	        // ERAttribute targets are written through a SimpleERAttribute wrapper
            	        // built on the document, and other model elements through
            	        // ModelElementText.
            	        if (mElement instanceof ERAttribute) {
            	            SimpleERAttribute model 
            	                    = new SimpleERAttribute(
            	                            doc, (ERAttribute) mElement);
            	            model.setAlias1(aliasText);
            	        } else {
            	            ModelElementText.setAlias1(
            	                    (UModelElement) target, aliasText);
            	        }
            	    } else {
            	        if (mElement instanceof ERAttribute) {
            	            SimpleERAttribute model 
            	                    = new SimpleERAttribute(
            	                            doc, (ERAttribute) mElement);
            	            model.setAlias2(aliasText);
            	        } else {
            	            ModelElementText.setAlias2(
            	                    (UModelElement) target, aliasText);
            	        }
            	    }
                } else if (target instanceof IUPresentation) {
                    if (aliasType == 2) {
                        ModelElementText.setPresentationAlias1(
                                (IUPresentation) target, aliasText);
                    } else {
                        ModelElementText.setPresentationAlias2(
                                (IUPresentation) target, aliasText);
                    }
                }
                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                doc.abortTransaction();
            } catch (Exception e) {
                doc.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }
    
    /**
     * エイリアスタイプを設定します。
     * @param type エイリアスタイプ
     */
    public void setAliasType(int type) {
        // Only the values 2 and 3 lead execute to change anything.
        aliasType = type;
    }
    
    /**
     * ツリーノードを設定します。
     * @param node ツリーノード
     */
    public void setTreeNode(JomtTreeNode node) {
        // execute reads this node's PresentationHolder to find its target.
        treeNode = node;
    }
}
