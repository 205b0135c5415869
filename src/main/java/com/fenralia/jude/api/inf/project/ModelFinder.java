package com.fenralia.jude.api.inf.project;

import com.fenralia.jude.api.inf.model.INamedElement;

/**
 * ProjectAccessor.findElements で探す要素を選ぶ条件。
 */
public interface ModelFinder {

    /**
     * @param element 調べる要素
     * @return 探している要素なら true
     */
    boolean isTarget(INamedElement element);
}
