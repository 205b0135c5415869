package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;

import java.util.List;
import java.util.function.Predicate;

/**
 * UML の Diagram.
 */
public interface UDiagram extends UNamespace, IStyleMapOwner {
    /** 条件に合うプレゼンテーション */
    List getPresentations(Predicate filter);

    /** diagram kind, e.g. "Class Diagram" */
    String getDiagramType();

    /** diagram kind, e.g. "Class Diagram" を設定する */
    void setDiagramType(String diagramType);

    /** the name made usable as a file name */
    String getFileNameString();
}
