/*
 * Kinds of parsed source elements; CodeElement branches on them for equality, output, block
 * handling and insertion position.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

public enum ElementKind {
    ROOT,
    CLASS,
    METHOD,
    INIT_BLOCK,
    PROPERTY,
    PROPERTY_PART,
    STATEMENT,
    IMPORT,
    PREPROCESSOR,
    VISIBILITY,
    VARIABLE,
    ENUMERATOR,
    SEMICOLON,
    COMMENT,
    IMPLEMENTATION
}
