package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * UML の UseCase.
 */
public interface UUseCase extends UClassifier {
    /** ExtensionPoints の一覧 */
    List getExtensionPoints();

    /** ExtensionPoints に加える */
    void addExtensionPoint(UExtensionPoint element);

    /** ExtensionPoints から除く */
    void removeExtensionPoint(UExtensionPoint element);

    /** ExtensionPoints を全て除く */
    void removeAllExtensionPoints();

    /** Extend の一覧 */
    List getExtend();

    /** Extend に加える */
    void addExtend(UExtend element);

    /** Extend から除く */
    void removeExtend(UExtend element);

    /** Extend を全て除く */
    void removeAllExtend();

    /** AdditionInvs の一覧 */
    List getAdditionInvs();

    /** AdditionInvs に加える */
    void addAdditionInv(UInclude element);

    /** AdditionInvs から除く */
    void removeAdditionInv(UInclude element);

    /** AdditionInvs を全て除く */
    void removeAllAdditionInvs();

    /** Include の一覧 */
    List getInclude();

    /** Include に加える */
    void addInclude(UInclude element);

    /** Include から除く */
    void removeInclude(UInclude element);

    /** Include を全て除く */
    void removeAllInclude();
}
