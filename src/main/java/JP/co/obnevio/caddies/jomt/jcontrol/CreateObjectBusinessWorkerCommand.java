package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * ワーカーオブジェクトを作成するコマンド。
 * <p>
 */
public class CreateObjectBusinessWorkerCommand extends CreateObjectCommand {

	/**
	 *
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand#createInstance(EntityStore,
	 *      UNamespace)
	 */
	@Override
	protected UInstance createInstance(EntityStore store,
			UNamespace namespace) {
		// The business worker classifier is created in the target namespace. Both it and the
		// namespace are made well formed before it is refreshed.
		UClassifier classifier = ClassifierVisibility
				.createBusinessWorker(store, namespace);

        namespace.ensureWellFormed();
        classifier.ensureWellFormed();
		ElementRefresher.refresh(classifier);
		// A null instanceName gives the default name; otherwise the given name is used for the
		// typed object.
		if (instanceName == null) {

			return InstanceFactory.createObject(store, namespace, classifier);
		} else {

			return InstanceFactory.createObjectWithName(store, namespace, classifier, instanceName);
		}
	}
}
