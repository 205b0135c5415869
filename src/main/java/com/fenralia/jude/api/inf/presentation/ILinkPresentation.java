package com.fenralia.jude.api.inf.presentation;

/**
 * 線の図要素 (メッセージなど)。
 */
public interface ILinkPresentation extends IPresentation {
}
