package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * Classifier presentation type that declares no members of its own.
 */
public interface IArtifactPresentation extends IClassifierPresentation {
}
