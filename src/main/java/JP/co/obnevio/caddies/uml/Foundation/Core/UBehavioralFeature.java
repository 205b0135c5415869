package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の BehavioralFeature.
 */
public interface UBehavioralFeature extends UFeature {
    /** Parameters の一覧 */
    List getParameters();

    /** Parameters に加える */
    void addParameter(UParameter element);

    /** Parameters から除く */
    void removeParameter(UParameter element);

    /** Parameters を全て除く */
    void removeAllParameters();
}
