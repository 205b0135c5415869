package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Artifact.
 */
public interface UArtifact extends UClassifier {
}
