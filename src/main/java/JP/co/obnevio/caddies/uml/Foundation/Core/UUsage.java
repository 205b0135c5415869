package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Usage.
 */
public interface UUsage extends UDependency {
}
