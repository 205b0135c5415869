/*
 * Clones an element of the current project with its own execute. It clears the copier's
 * bookkeeping maps, creates a root copy, clones the target, and renames the clone until all three
 * elements pass ensureWellFormed. The work runs in one transaction unless setUseTransaction(false)
 * is called. An optional name override replaces the clone's name and restarts the numbering.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

public class CloneMindmapFromPrjCommand extends CloneModelFromPrjCommand {



	private boolean useTransaction = true;



    @Override
    public void execute() {

		// The store is always taken from the current project, replacing any value set earlier.
		this.entityStore = AppContext.projectManager.getCurrentProject().doc;
		UModelElement targetModelElement = getTargetElement();

        if (this.entityStore == null || targetModelElement == null) {
            return;
        }

		this.modelInfo = ModelUtil.getModelInfo(this.entityStore.getRoot());

        try {

            // With useTransaction false, no transaction is begun or committed here.
            if (this.useTransaction) {
                this.entityStore.beginTransaction();
            }

            // Cleared so that mappings left from an earlier execute are not reused by this clone.
            this.elementCopier.getSubstitutes().clear();
            this.elementCopier.getOriginals().clear();
            this.elementCopier.getCopyOrigins().clear();
            this.elementCopier.getSuccessors().clear();




            UModelElement copiedPackage = createRootCopy(targetModelElement);
            // Checked before the clone exists, since renaming the clone cannot repair these.
            targetModelElement.ensureWellFormed();
            copiedPackage.ensureWellFormed();

            SimpleUmlUtil.setEntityStore(this.entityStore);
            clonedRoot = cloneElement(targetModelElement);


            // Example: override "Plan" renames the clone, and resetting copyIndex to 0 makes the
            // first retry "Plan_0", then "Plan_1".
            if (this.nameOverride != null) {
                this.clonedRoot.setNameString(this.nameOverride);
                copyIndex = 0;
            }

            // Rename the copy until the model is well formed
            while (true) {
                // Each UMLSemanticsException renames the clone through nextName and retries; the
                // loop exits only when all three checks pass.
                try {
                    copiedPackage.ensureWellFormed();
                    targetModelElement.ensureWellFormed();
                    this.clonedRoot.ensureWellFormed();
                } catch (UMLSemanticsException ex) {
                    this.clonedRoot.setNameString(this.nextName(targetModelElement));
                    continue;
                }
                break;
            }

            if (this.useTransaction) {
                try {
                    	// View updates are suspended only around the commit, and the finally block
                    	// turns them back on even if the commit throws.
                    	if (AppContext.viewManager != null) {
                    		AppContext.viewManager.setUpdateSuspended(true);
                    	}
                        this.entityStore.commitTransaction();
                    } finally {
                    	if (AppContext.viewManager != null) {
                    		AppContext.viewManager.setUpdateSuspended(false);
                    	}
                    }
                }


        } catch (BadTransactionException btEx) {
            ErrorReporter.showException(btEx);
            this.entityStore.abortTransaction();
        } catch (Exception ex) {
            this.entityStore.abortTransaction();
            ErrorReporter.showException(ex);
        }

    }

    /**
     * Returns the override, or else the target's name, plus "_" and the current copyIndex, then
     * increments it. For example, target "Ideas" with copyIndex 3 gives "Ideas_3" and leaves
     * copyIndex at 4.
     */
    private String nextName(UModelElement target) {
    	String prefix = this.nameOverride != null ? this.nameOverride : target.getNameString();
    	return prefix + "_" + this.copyIndex++;
    }

    public void setUseTransaction(boolean useTransaction) {
        this.useTransaction = useTransaction;
    }


    private String nameOverride;
    public void setNameOverride(String nameOverride) {
    	this.nameOverride = nameOverride;
    }

}
