package com.fenralia.jude.api.inf.project;

import java.util.EventListener;

/**
 * プロジェクトのオープン、変更、クローズを受け取るリスナー。
 */
public interface ProjectEventListener extends EventListener {

    /**
     * プロジェクトが開かれたときに呼ばれる。
     */
    void projectOpened(ProjectEvent e);

    /**
     * プロジェクトが変更されたときに呼ばれる。
     */
    void projectChanged(ProjectEvent e);

    /**
     * プロジェクトが閉じられたときに呼ばれる。
     */
    void projectClosed(ProjectEvent e);
}
