package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * コントロールオブジェクトを作成するコマンド。
 * <p>
 */
public class CreateObjectControlCommand extends CreateObjectCommand {

	/**
	 *
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand#createInstance(EntityStore, UNamespace)
	 */
	@Override
	protected UInstance createInstance(EntityStore store, UNamespace namespace) {
		// The control classifier is created first in the same namespace. It is made well formed
		// after the namespace, and refreshed before the instance is typed with it.
		UClassifier classifier = ClassifierVisibility
				.createControl(store, namespace);

        namespace.ensureWellFormed();
        classifier.ensureWellFormed();
		ElementRefresher.refresh(classifier);
		// A null instanceName gives default naming; otherwise the object takes the given name.
		if (instanceName == null) {

			return InstanceFactory.createObject(store, namespace, classifier);
		} else {

			return InstanceFactory.createObjectWithName(store, namespace, classifier, instanceName);
		}
	}
}
