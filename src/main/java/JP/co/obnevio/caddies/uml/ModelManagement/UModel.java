package JP.co.obnevio.caddies.uml.ModelManagement;

/**
 * UML の Model.
 */
public interface UModel extends UPackage {
}
