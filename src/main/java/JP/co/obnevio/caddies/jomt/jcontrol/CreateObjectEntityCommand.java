package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * エンティティオブジェクトを作成するコマンド。
 * <p>
 */
public class CreateObjectEntityCommand extends CreateObjectCommand {

	/**
	 * 新規インスタンスを返す。
	 * InstanceFactoryに処理を委譲している。
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand#createInstance(EntityStore, UNamespace)
	 */
	@Override
	protected UInstance createInstance(EntityStore store, UNamespace namespace) {
		// The entity classifier is created in the target namespace. Namespace and classifier are
		// made well formed, in that order, before it is refreshed.
		UClassifier classifier = ClassifierVisibility
				.createEntity(store, namespace);

        namespace.ensureWellFormed();
        classifier.ensureWellFormed();
		ElementRefresher.refresh(classifier);
		// The named variant is used only when instanceName is set; null falls back to the
		// factory's default naming.
		if (instanceName == null) {
			return InstanceFactory.createObject(store, namespace, classifier);
		} else {
			return InstanceFactory.createObjectWithName(store, namespace, classifier, instanceName);
		}
	}

}
