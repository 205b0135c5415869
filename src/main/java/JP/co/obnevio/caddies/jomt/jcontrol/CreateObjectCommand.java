/*
 * Creates an object instance with no classifier supplied. Subclasses that build or pick a
 * classifier override createInstance.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * オブジェクトを作成するためのコマンド。
 * ここで作成されるUInstanceの分類子はnullである。
 * 分類子をダイアログで選択させるCommandを作成する場合には
 * このクラスを継承する。
 * <p>
 */
public class CreateObjectCommand extends CreateInstanceCommand {

	/**
	 * 新規インスタンスを返す。
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand#createInstance(EntityStore, UNamespace)
	 */
	@Override
	protected UInstance createInstance(EntityStore store, UNamespace ns) {
		// Without a name, createObject gets a null classifier. With a name, createUntypedObject
		// receives the name and no classifier argument, so neither path types the object.
		if (instanceName == null) {
			return InstanceFactory.createObject(store,
					ns,
					(UClassifier)null);
		} else {
			return InstanceFactory.createUntypedObject(store,
					ns,
					instanceName);
		}

	}

}
