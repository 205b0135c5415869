/*
 * Creates a node instance in the given namespace through InstanceFactory.createNodeInstance,
 * without picking any node.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

public class CreateNodeInstanceCommand
		extends CreateInstanceCommand {

	/**
	 *
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand#createInstance(EntityStore, UNamespace)
	 */
	@Override
	protected UInstance createInstance(EntityStore store, UNamespace namespace) {

		// The node argument is always null here; nothing in this command looks up a node.
		UNode node = null;

		return InstanceFactory
				.createNodeInstance(store, namespace, node);
	}

}
