/*
 * Tells whether a diagram or an element belongs to a business flow diagram, meaning an activity
 * diagram whose tagged value under BIZ_DIAGRAM_TAG has the body "true". isBizElement applies
 * isBizDiagram to the diagram of each presentation of the element.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

/**
 * 業務フロー図 (アクティビティ図の一種) を見分けるユーティリティ。
 * 業務フロー図は、タグ付き値 {@link #BIZ_DIAGRAM_TAG} が "true" のアクティビティ図です。
 */
public class BizDiagramUtil {

    /** 業務フロー図であることを表すタグ付き値のキー。 */
    public static final String BIZ_DIAGRAM_TAG = "jude.biz.diagram";

    private BizDiagramUtil() {
    }

    /**
     * @param diagram 図 (null 可)
     * @return 業務フロー図なら true
     */
    public static boolean isBizDiagram(UDiagram diagram) {
        // The type is checked first, so the tag is ignored on any other kind of diagram.
        if (diagram == null || !"Activity Diagram".equals(diagram.getDiagramType())) {
            return false;
        }
        UTaggedValue tag = ModelKindUtil.findTaggedValue(diagram, BIZ_DIAGRAM_TAG);
        // A missing tag, a tag with no value, or any body other than exactly "true"
        // (case-sensitive) gives false.
        return tag != null && tag.getValue() != null && "true".equals(tag.getValue().getBody());
    }

    /**
     * @param element モデル要素 (null 可)
     * @return 業務フロー図に描かれている要素 (アクション状態や遷移) なら true
     */
    public static boolean isBizElement(UModelElement element) {
        if (element == null) {
            return false;
        }
        // Returns at the first presentation on a business flow diagram; entries that are not
        // IUPresentation are skipped.
        for (Object p : element.getPresentations()) {
            if (p instanceof IUPresentation && isBizDiagram(((IUPresentation) p).getDiagram())) {
                return true;
            }
        }
        return false;
    }
}
