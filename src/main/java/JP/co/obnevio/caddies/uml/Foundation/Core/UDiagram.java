package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Diagram.
 */
public interface UDiagram extends UNamespace {
    /** diagram kind, e.g. "Class Diagram" */
    String getDiagramType();

    /** diagram kind, e.g. "Class Diagram" を設定する */
    void setDiagramType(String diagramType);

    /** the name made usable as a file name */
    String getFileNameString();
}
