/*
 * Supplies the creation step for the generic classifier command: an artifact with an empty name is
 * added to the store and placed in the namespace it is given.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifactImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact;

/**
 * 配置図のノード (またはノードインスタンス) の中に成果物とその表示を作るコマンド。
 * ノードの中ならノードが、ノードインスタンスの中なら図の名前空間が成果物を持つ。
 */
public class CreateArtifactCommand extends CreateClassifierCommand {

    @Override
    protected UClassifier createClassifier(EntityStore store, UNamespace namespace) {
        UArtifactImp artifact = new UArtifactImp();
        artifact.setNameString("");
        store.add(artifact);
        // The artifact is registered in the store before it is placed in the namespace.
        new SimpleArtifact(store).setNamespace(namespace, artifact);
        return artifact;
    }
}
