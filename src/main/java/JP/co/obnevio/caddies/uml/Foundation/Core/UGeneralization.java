package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Generalization.
 */
public interface UGeneralization extends URelationship {
    /** subtype */
    UGeneralizableElement getSubtype();

    /** subtype を設定する */
    void setSubtype(UGeneralizableElement subtype);

    /** supertype */
    UGeneralizableElement getSupertype();

    /** supertype を設定する */
    void setSupertype(UGeneralizableElement supertype);

    /** discriminator */
    String getDiscriminator();

    /** discriminator を設定する */
    void setDiscriminator(String discriminator);
}
