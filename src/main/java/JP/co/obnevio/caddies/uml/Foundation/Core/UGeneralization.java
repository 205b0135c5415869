package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Generalization.
 */
public interface UGeneralization extends URelationship {
    /** the subtype */
    UGeneralizableElement getSubtype();

    /** sets the subtype; the other end follows */
    void setSubtype(UGeneralizableElement subtype);

    /** the supertype */
    UGeneralizableElement getSupertype();

    /** sets the supertype; the other end follows */
    void setSupertype(UGeneralizableElement supertype);

    /** the discriminator */
    String getDiscriminator();

    /** sets the discriminator */
    void setDiscriminator(String discriminator);
}
