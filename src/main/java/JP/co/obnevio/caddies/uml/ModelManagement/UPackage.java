package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * UML の Package.
 */
public interface UPackage extends UNamespace, UGeneralizableElement {
}
