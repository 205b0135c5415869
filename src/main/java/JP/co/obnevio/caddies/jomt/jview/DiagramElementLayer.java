/*
 * Keeps the DiagramViewElement given at construction, so code holding the layer can reach the
 * element that groups what the layer draws. The reference is final and never changes.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import unnamed.ViewLayer;

/**
 * 図の要素 (プレゼンテーションごとの要素、枠、格子) を描く層。その要素をまとめる要素を持ちます。
 */
public class DiagramElementLayer extends ViewLayer {

    private final DiagramViewElement diagramViewElement;

    /**
     * @param diagramViewElement 層が描く図の要素をまとめる要素
     */
    public DiagramElementLayer(DiagramViewElement diagramViewElement) {
        this.diagramViewElement = diagramViewElement;
    }

    /**
     * @return 層が描く図の要素をまとめる要素
     */
    public DiagramViewElement getDiagramViewElement() {
        return diagramViewElement;
    }
}
