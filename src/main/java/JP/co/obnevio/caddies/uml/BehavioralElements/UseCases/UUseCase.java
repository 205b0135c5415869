package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * UML の UseCase.
 */
public interface UUseCase extends UClassifier {
    /** the extension points (the list itself) */
    List getExtensionPoints();

    /** adds to the extension points; the other end follows */
    void addExtensionPoint(UExtensionPoint element);

    /** removes from the extension points; the other end follows */
    void removeExtensionPoint(UExtensionPoint element);

    /** removes all the extension points */
    void removeAllExtensionPoints();

    /** the extend (the list itself) */
    List getExtend();

    /** adds to the extend; the other end follows */
    void addExtend(UExtend element);

    /** removes from the extend; the other end follows */
    void removeExtend(UExtend element);

    /** removes all the extend */
    void removeAllExtend();

    /** the addition invs (the list itself) */
    List getAdditionInvs();

    /** adds to the addition invs; the other end follows */
    void addAdditionInv(UInclude element);

    /** removes from the addition invs; the other end follows */
    void removeAdditionInv(UInclude element);

    /** removes all the addition invs */
    void removeAllAdditionInvs();

    /** the include (the list itself) */
    List getInclude();

    /** adds to the include; the other end follows */
    void addInclude(UInclude element);

    /** removes from the include; the other end follows */
    void removeInclude(UInclude element);

    /** removes all the include */
    void removeAllInclude();
}
