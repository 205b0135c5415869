/*
 * For each use case, merges include relations that share the same base. The first include found
 * for a base is kept, and each later one hands its presentations to it and is then removed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * モデルの整合性を回復するコマンドです。
 *  
 */
public class CorrectModelForIncludeCommand extends CorrectModelCommand {

	/**
	 * モデルの整合性を回復します。
	 */
	@Override
	protected void correct()
			throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		for (UUseCase uuc : (List<UUseCase>) project.doc.getUseCaseList()) {
			mergeDuplicateIncludes(uuc);
		}
	}

	private void mergeDuplicateIncludes(UUseCase uuc)
			throws IllegalModelTypeException {
		// Example: includes A and B with base X and C with base Y leave list [A, C]; B's
		// presentations move to A and B is removed.
		List list = new ArrayList();
		Object[] incs = uuc.getAdditionInvs().toArray();
		for (int i = 0; i < incs.length; ++i) {
			UInclude inc = (UInclude) incs[i];
			UInclude equivInc;
			if ((equivInc = findEquivalentInclude(list, inc)) == null) {
				list.add(inc);
			} else {
				moveIncludePresentations(inc, equivInc);
			}
		}
	}

	private void moveIncludePresentations(UInclude inc, UInclude equivInc)
			throws IllegalModelTypeException {
		JomtEntityStore store = project.doc;
		// Each presentation is pointed at the kept include and added to it before it is detached
		// from the duplicate.
		Object[] pres = inc.getPresentations().toArray();
		for (int i = 0; i < pres.length; ++i) {
			IIncludePresentation iPres = (IIncludePresentation) pres[i];
			iPres.setModel(equivInc);
			equivInc.addPresentation(iPres);
			inc.removePresentation(iPres);
		}
		// The store is bound before remove() so that the removal acts on this project's store.
		SimpleUmlUtil.setEntityStore(store);
		SimpleUmlUtil.getSimpleUml(inc).remove();
	}

	/**
	 * List から base が一致するインクルードを見つけます。
	 * 
	 * @param list
	 *            インクルードのリスト
	 * @param inc
	 *            インクルードの関連
	 * 
	 * @return base が一致するインクルードの関連
	 */
	private static UInclude findEquivalentInclude(List list, UInclude inc) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			UInclude target = (UInclude) it.next();
			// Bases are compared by identity, not by equals().
			if (target.getBase() == inc.getBase()) {
				return target;
			}
		}
		return null;
	}
}
