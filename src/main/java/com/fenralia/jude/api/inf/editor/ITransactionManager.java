package com.fenralia.jude.api.inf.editor;

/**
 * API からの編集をまとめるトランザクションの管理。編集は開いているプロジェクトで
 * beginTransaction と endTransaction の間に行う。
 */
public interface ITransactionManager {

    /** トランザクションを始める。 */
    void beginTransaction();

    /** トランザクションを確定する。 */
    void endTransaction();

    /** トランザクションを中止し、その中の編集を取り消す。 */
    void abortTransaction();

    /** @return トランザクション中なら true */
    boolean isInTransaction();
}
