package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * バウンダリオブジェクトを作成するコマンド。
 * <p>
 */
public class CreateObjectBoundaryCommand extends CreateObjectCommand {

	/**
	 *
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand#createInstance(EntityStore,
	 *      UNamespace)
	 */
	@Override
	protected UInstance createInstance(EntityStore store, UNamespace namespace) {
		// The classifier is built first so it can type the instance. Namespace, then classifier,
		// are made well formed before it is refreshed.
		UClassifier classifier = ClassifierVisibility
				.createBoundary(store, namespace);

        namespace.ensureWellFormed();
        classifier.ensureWellFormed();
		ElementRefresher.refresh(classifier);

		// A null instanceName creates the object with a default name; otherwise the given name is
		// used.
		if (instanceName == null) {
			return InstanceFactory.createObject(store, namespace, classifier);
		} else {
			return InstanceFactory.createObjectWithName(store, namespace, classifier, instanceName);
		}
	}

}
