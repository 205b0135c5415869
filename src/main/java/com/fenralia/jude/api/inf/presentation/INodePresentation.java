package com.fenralia.jude.api.inf.presentation;

import java.awt.geom.Point2D;

/**
 * 矩形の図要素。
 */
public interface INodePresentation extends IPresentation {

    /**
     * @return 左上の座標
     */
    Point2D getLocation();

    double getWidth();
}
