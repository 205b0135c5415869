/*
 * Declares editing operations on a presentation: integer position and size, visibility, pen width,
 * model element, offsets, flags, owner and a refresh call. Only width, not height, has a setter.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * プレゼンテーションの簡易編集を提供するインタフェースです。
 *
 */
public interface PresentationEditor extends unnamed.PresentationAccessor {

    int getWidth();

    int getHeight();

    void setWidth(int width);

    int getX();

    int getY();

    void setX(int x);

    void setY(int y);

    void setVisible(boolean visible);

    void setPenWidth(int penWidth);

    void setModelElement(UModelElement modelElement);

    int getOffsetX();

    int getOffsetY();

    int getFlags();

    void setFlags(int i);

    void refresh();

    void setOwner(Object owner);
}
