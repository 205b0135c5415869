package com.fenralia.jude.api.inf.presentation;

import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.IElement;

/**
 * 図の上の図要素。
 */
public interface IPresentation extends IElement {

    /**
     * @return 図要素の種類 ("Lifeline", "Activation", "Frame", "Message" など)
     */
    String getType();

    /**
     * @return 図要素の置かれた図
     */
    IDiagram getDiagram();


    /**
     * @return 図要素が表すモデル要素。無ければ null
     */
    IElement getModel();
}
