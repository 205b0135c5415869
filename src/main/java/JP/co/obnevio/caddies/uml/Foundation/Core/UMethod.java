package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Method.
 */
public interface UMethod extends UBehavioralFeature {
}
