/*
 * Edits parameters using the Java-specific parameter implementation and reuses the editing steps
 * inherited from SimpleParameter.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.java.JUParameterImp;

/**
 * Java のパラメタのエディタ。
 */
public class JSimpleParameter extends SimpleParameter {

    public JSimpleParameter() {
    }

    public JSimpleParameter(EntityStore entityStore) {
        super(entityStore);
    }

    public JSimpleParameter(EntityStore entityStore, UParameter parameter) {
        super(entityStore, parameter);
    }

    /**
     * feature の末尾に型 type のパラメタを作る。
     */
    public UParameter createParameter(UBehavioralFeature feature, UClassifier type) {
        // The order matters. The parameter is stored and made this editor's target before setType
        // runs, because setType takes no element argument. The parameter is appended after any
        // parameters the feature already has.
        UParameter parameter = new JUParameterImp();
        addToStore(parameter);
        setElement(parameter);
        feature.addParameter(parameter);
        setType(type);
        return parameter;
    }
}
