package com.fenralia.jude.api.imp.project;

import com.fenralia.jude.api.inf.model.IEntity;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.project.ModelFinder;

/**
 * ID が一致する要素を探す条件。見つけた要素を覚える。
 */
class EntityIdFinder implements ModelFinder {

    private final String id;

    private IEntity foundEntity;

    /**
     * @param id 探す要素の ID
     */
    EntityIdFinder(String id) {
        this.id = id;
    }

    /**
     * ID が一致すれば覚えて true を返す。
     */
    @Override
    public boolean isTarget(INamedElement element) {
        if (id.equals(element.getId())) {
            foundEntity = element;
            return true;
        }
        return false;
    }

    /**
     * @return 見つけた要素。なければ null
     */
    IEntity getFoundEntity() {
        return foundEntity;
    }
}
