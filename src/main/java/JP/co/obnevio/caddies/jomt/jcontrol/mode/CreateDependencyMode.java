/*
 * Fixes the line presentation for dependency-creating modes, leaving the ends, checks and command
 * to subclasses.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;

/**
 * 依存関係の線を作るモードの基底クラス。線の表示は依存関係の表示です。
 */
public abstract class CreateDependencyMode extends CreateRelationMode {

    /**
     * @return 依存関係の表示
     */
    @Override
    protected IBinaryRelationPresentation createPresentation() {
        // A new presentation is returned on each call.
        return new DependencyPresentation();
    }
}
