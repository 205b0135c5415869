/*
 * Classifier presentation for a use case that exposes its extension points and their aliases, and
 * the widths and heights used to lay out the oval, name, stereotype and extension-point area. Two
 * layout flags can be set: whether the name sits inside the oval and whether the stereotype sits
 * above it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

/**
 * <P>
 * ユースケース・プレゼンテーションのインターフェースです。
 * </P>
 * 
 */
public interface IUseCasePresentation extends IClassifierPresentation{

    List getExtensionPoints();

    List getExtensionPointsAlias();
    
    double getStereotypeWidth();

    double getInitialWidth();
    
    double getInitialHeight();
    
    double getExtensionPointsWidth();
    
    double getExtensionPointHeight();
    
    int getExtensionPointNum();
    
    boolean hasExtensionPoint();

    boolean isWithinOvalName();
    
    void setWithinOvalName(boolean value);

    double getExtendPointsBodyHeight();
    
    void setStereotypeAboveOval(boolean value);

    public double getNameHeight();
    
    boolean isStereotypeAboveOval();
    
    boolean isStereptypeAboveOvalForDBTest();
    
}
