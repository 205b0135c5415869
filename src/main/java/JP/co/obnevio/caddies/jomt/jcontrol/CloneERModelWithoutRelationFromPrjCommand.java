/*
 * Clones an ER model like its parent, but with an ERModelWithoutRelationCopier as its element
 * copier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class CloneERModelWithoutRelationFromPrjCommand extends
		CloneERModelFromPrjCommand {

	public CloneERModelWithoutRelationFromPrjCommand() {
        super();
        elementCopier = new ERModelWithoutRelationCopier(this);
    }

}
