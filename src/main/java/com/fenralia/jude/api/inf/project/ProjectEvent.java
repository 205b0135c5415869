package com.fenralia.jude.api.inf.project;

import java.util.EventObject;

/**
 * プロジェクトの変更、オープン、クローズを知らせるイベント。
 */
public abstract class ProjectEvent extends EventObject {

    /**
     * @param source イベントの発生元
     */
    protected ProjectEvent(Object source) {
        super(source);
    }
}
