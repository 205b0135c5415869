package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * マインドマップの図要素の印。
 */
public interface IMindMapElementPresentation {
}
