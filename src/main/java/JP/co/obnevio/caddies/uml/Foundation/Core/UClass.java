package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Class.
 */
public interface UClass extends UClassifier {
}
