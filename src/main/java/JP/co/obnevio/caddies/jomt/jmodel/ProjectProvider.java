/*
 * Supplies a Project to whoever holds this provider.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ProjectProvider {

    public Project getProject();
}
