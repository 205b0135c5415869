package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Port.
 */
public interface UPort extends UProperty {
    /** copies visibility and multiplicity */
    void copyAttributes(UPort source);
}
