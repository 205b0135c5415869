/*
 * Tells whether a classifier, operation or diagram is marked as an Atelier element. Each test
 * reads one tagged value through isTagTrue and accepts only the body "true". The diagram tests
 * also match the exact diagram type string after the tag check, so a tagged diagram of any other
 * type is neither an Atelier class diagram nor an Atelier activity diagram.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

/**
 * Atelier 拡張の要素 (クラス、型、操作、関数) と図を見分けるユーティリティ。
 * それぞれ、対応するタグ付き値が "true" の要素です。
 */
public class AtelierDiagramUtil {

    /**
     * These keys are looked up exactly as written; a classifier or operation can carry several of
     * them, and each test reads only its own key.
     */
    public static final String CLASS_TAG = "jude.atelier.class";
    public static final String TYPE_TAG = "jude.atelier.type";
    public static final String OPERATION_TAG = "jude.atelier.operation";
    public static final String FUNCTION_TAG = "jude.atelier.function";
    public static final String DIAGRAM_TAG = "jude.atelier.diagram";

    private AtelierDiagramUtil() {
    }

    /** @return Atelier のクラスなら true */
    public static boolean isAtelierClass(UClassifier classifier) {
        return isTagTrue(classifier, CLASS_TAG);
    }

    /** @return Atelier の型なら true */
    public static boolean isAtelierType(UClassifier classifier) {
        return isTagTrue(classifier, TYPE_TAG);
    }

    /** @return Atelier の操作なら true */
    public static boolean isAtelierOperation(UOperation operation) {
        return isTagTrue(operation, OPERATION_TAG);
    }

    /** @return Atelier の関数なら true */
    public static boolean isAtelierFunction(UOperation operation) {
        return isTagTrue(operation, FUNCTION_TAG);
    }

    /** @return Atelier の図 (クラス図かアクティビティ図) なら true */
    public static boolean isAtelierDiagram(UDiagram diagram) {
        // Checks only the tag, so a tagged diagram of any type passes, not just class or activity
        // diagrams.
        return isTagTrue(diagram, DIAGRAM_TAG);
    }

    /** @return Atelier のクラス図なら true */
    public static boolean isAtelierClassDiagram(UDiagram diagram) {
        // "Class Diagram" must match the diagram type string exactly.
        return isAtelierDiagram(diagram) && "Class Diagram".equals(diagram.getDiagramType());
    }

    /** @return Atelier のアクティビティ図なら true */
    public static boolean isAtelierActivityDiagram(UDiagram diagram) {
        return isAtelierDiagram(diagram) && "Activity Diagram".equals(diagram.getDiagramType());
    }

    /**
     * A missing tag, a tag with no value, or any body other than exactly "true" gives false.
     */
    private static boolean isTagTrue(UModelElement element, String key) {
        UTaggedValue tag = ModelKindUtil.findTaggedValue(element, key);
        return tag != null && tag.getValue() != null && "true".equals(tag.getValue().getBody());
    }
}
