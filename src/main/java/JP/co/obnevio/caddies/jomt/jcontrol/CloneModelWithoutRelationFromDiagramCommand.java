/*
 * Clones diagram elements without their relations by choosing a relation-free clone command for
 * each target. Packages, ER entities and all other elements each get their own command.
 * Presentations are copied through FilteredPresentationCopyCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.List;
import java.util.Map;

public class CloneModelWithoutRelationFromDiagramCommand extends
	CloneModelFromDiagramCommand {

    @Override
    protected CloneModelFromPrjCommand createCloneCommand(UModelElement targetElement) {
        
        CloneModelFromPrjCommand proxyCommand;
		if (targetElement instanceof UPackage) {
			proxyCommand = new ClonePackageWithoutRelationFromPrjCommand();
		} else if (targetElement instanceof EREntity) {
			proxyCommand = new CloneERModelWithoutRelationFromPrjCommand();
		}else {
			proxyCommand = new CloneModelWithoutRelationFromPrjCommand();
        }
		return proxyCommand;
    }

    @Override
    protected CopyCommand createCopyCommand() {
    	return new FilteredPresentationCopyCommand(this);
    }
    
    /**
     * Left empty, so label presentations are not copied.
     */
    @Override
    protected void copyLabelPresentation(ILabelPresentation srcPresentation,
    	Map modelElements, List presentations) {
    }

    
}
