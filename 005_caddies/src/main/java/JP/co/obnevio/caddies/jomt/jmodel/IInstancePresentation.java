/*
 * Label presentation for an instance, with separate show and hide flags for the instance name and
 * its type, plus its base UClassifier.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * <p>インスタンス・プレゼンテーション・インターフェース </p>*
 */
public interface IInstancePresentation extends ILabelPresentation {

    /**
     * Takes a list and returns a raw List. The element type is left to implementations.
     */
    public List getAllSubSubElements(List list);

    public boolean getInstanceTypeVisibility();

    public void setInstanceTypeVisibility(boolean instanceTypeVisibility);

    public boolean getInstanceNameVisibility();

    public void setInstanceNameVisibility(boolean instanceNameVisibility);

    public UClassifier getBaseClass();

}
