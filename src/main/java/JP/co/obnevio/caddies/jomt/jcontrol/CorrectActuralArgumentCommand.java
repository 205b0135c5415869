/*
 * Ensures that no two actual-argument slots across the project's messages hold arguments with the
 * same id. correct visits each UMessage in the store and checks its action's argument list. The
 * first argument seen with an id is recorded in argumentsById. Any later argument with that id is
 * replaced in its list by a clone, and the clone is added to the store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * 実引数に含まれるUArgumentが一意になるように補正するためのCommandクラス。
 *
 */
public class CorrectActuralArgumentCommand extends CorrectModelCommand {
	/**
	 * Maps each id to the first argument seen with it; it is never cleared, so it grows across
	 * every message in the run.
	 */
	private Map<String, UArgument> argumentsById = new HashMap<String, UArgument>();
	private JomtEntityStore entityStore = null;

	/**
	 * コンストラクタ
	 */
	public CorrectActuralArgumentCommand() {
		super();
	}

	/**
	 * それぞれのUMessageのactualArgumentsに含まれるIdが一意になるように補正する。
	 * @throws IllegalModelTypeException 予期せぬモデルタイプの場合の例外
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		entityStore = project.doc;
		SimpleUmlUtil.setEntityStore(entityStore);
		Iterator iterator = entityStore.getEntities().iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			if (element instanceof UMessage) {
				ensureUniqueArguments(((UMessage) element).getAction());
			}
		}

	}

	/**
	 * SneakyThrows lets the checked exception from clone pass without being declared.
	 */
	@SneakyThrows
	private void ensureUniqueArguments(UAction action) {
		List<UArgument> arguments = action.getActualArguments();
		for (int i = 0; i < arguments.size(); i++) {
			UArgument argument = arguments.get(i);
			String id = argument.getId();
			// Only the id is compared, so even the same object appearing twice is cloned: for a
			// list [a1, a1], the second entry becomes a clone.
			if (this.argumentsById.containsKey(id)) {
				UArgument clone = (UArgument) argument.clone();
				this.entityStore.add(clone);
				// Removing and then inserting at i keeps the position and the list size, so the
				// loop index stays valid.
				arguments.remove(i);
				arguments.add(i, clone);
			} else {
				this.argumentsById.put(id, argument);
			}
		}

	}

}
