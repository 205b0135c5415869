package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の DataType.
 */
public interface UDataType extends UClassifier {
}
