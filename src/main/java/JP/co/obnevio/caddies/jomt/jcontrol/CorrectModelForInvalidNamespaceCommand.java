/*
 * Clears namespaces that the project does not hold. Actions and comments with a namespace
 * ownership lose their namespace. Class diagrams whose namespace is null or not in the store are
 * removed. Afterwards, every package without a namespace, other than the root model, is placed
 * under the root model. Changes are collected during the scan and applied after it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 無効な名前空間を削除するコマンドです。
 */
public class CorrectModelForInvalidNamespaceCommand extends CorrectModelCommand {

	/**
	 * 無効な名前空間を削除します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		JomtEntityStore doc = project.doc;

		List removes = new ArrayList();
		for (Iterator it = doc.entityIterator(); it.hasNext();) {
			Object obj = it.next();
			// Any action or comment owned by a namespace is detached, whatever that namespace is.
			if (obj instanceof UAction || obj instanceof UComment) {
				if ( ( (UModelElement) obj).getNamespaceOwnership() != null) {
					removes.add(obj);
				}
			} else if (obj instanceof UDiagram) {
				// Only diagrams that pass this Class Diagram type check are tested; other diagrams
				// are kept.
				if ("Class Diagram".endsWith( ( (UDiagram) obj).getDiagramType())) {
					UNamespace ns = ( (UDiagram) obj).getNamespace();
					if (ns != null && doc.contains(ns)) {
						continue;
					} else {
						removes.add(obj);
					}
				}
			}
		}
		// Elements are changed only after the iteration ends, so the store is not modified while
		// it is being walked.
		SimpleUmlUtil.setEntityStore(doc);
		Object[] os = removes.toArray();
		for (int i = 0; i < os.length; ++i) {
			UModelElement element = (UModelElement) os[i];
			SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(element);
			if (element instanceof UDiagram) {
				simple.remove();
			} else {
				// Passing null detaches the element from its namespace.
				simple.setNamespace(null, element);
			}
		}
		assignOrphanPackages(doc, ModelUtil.getModel(doc));
	}

	/**
	 * Orphans are found in a full list first, then each one is given root as its namespace.
	 */
	private void assignOrphanPackages(EntityStore doc, UModel root) {
		Iterator orphans = findOrphanPackages(doc, root).iterator();
		while (orphans.hasNext()) {
			UPackage pack = (UPackage) orphans.next();
			SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(pack);
			simple.setNamespace(root, pack);
		}
	}

	private List findOrphanPackages(EntityStore doc, UModel root) {
		List orphans = new ArrayList();
		Iterator it = doc.entityIterator();
		while (it.hasNext()) {
			Object obj = it.next();
			// The root is excluded so it is never made its own namespace.
			if (obj instanceof UPackage && ( (UPackage) obj).getNamespace() == null && obj != root) {
				orphans.add( (UPackage) obj);
			}
		}
		return orphans;
	}
}
