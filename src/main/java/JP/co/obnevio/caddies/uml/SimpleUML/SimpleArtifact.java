/*
 * Classifier editor for artifacts; its one addition is a static check on which diagram
 * presentations may contain an artifact's presentation.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;

/**
 * 成果物のエディタ。
 */
public class SimpleArtifact extends SimpleClassifier {

    public SimpleArtifact() {
    }

    public SimpleArtifact(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleArtifact(EntityStore entityStore, UArtifact artifact) {
        super(entityStore, artifact);
    }

    /**
     * 成果物の図要素を中に置ける図要素かどうか。成果物は配置先のノードとノードインスタンス、
     * それを実現するコンポーネント、そしてパッケージの中に置けます。
     *
     * @param parent 親の候補
     * @return 置けるなら true
     */
    public static boolean isLegalParent(IJomtPresentation parent) {
        // This is a pure type test on presentation interfaces. A null parent fails every
        // instanceof check and so yields false, and any presentation outside these four kinds is
        // rejected.
        return parent instanceof INodePresentation
                || parent instanceof INodeInstancePresentation
                || parent instanceof IComponentPresentation
                || parent instanceof IPackagePresentation;
    }
}
