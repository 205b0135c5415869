package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * ビジネスエンティティオブジェクトを作成するコマンド。
 * <p>
 */
public class CreateObjectBusinessEntityCommand extends CreateObjectCommand {

	/**
	 *
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand#createInstance(EntityStore,
	 *      UNamespace)
	 */
	@Override
	protected UInstance createInstance(EntityStore store,
			UNamespace namespace) {
		// The business entity classifier is created in the same namespace as the instance. It is
		// made well formed and refreshed before it types the object.
		UClassifier classifier = ClassifierVisibility
				.createBusinessEntity(store, namespace);

        namespace.ensureWellFormed();
        classifier.ensureWellFormed();
		ElementRefresher.refresh(classifier);

		// The named factory is used only when instanceName was set; null falls back to the default
		// naming.
		if (instanceName == null) {
			return InstanceFactory.createObject(store, namespace, classifier);
		} else {
			return InstanceFactory.createObjectWithName(store, namespace, classifier, instanceName);
		}
	}

}
