/*
 * Holds at most one lock on an open project file for the whole application. lock releases any
 * earlier lock, opens the file and keeps the RandomAccessFile open while the lock is held;
 * releaseLock closes the file. isLocked only delegates to ProjectFileLock.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * 開いているプロジェクトファイルのロックを持ち、ほかのプログラムに書き換えられないようにする。
 */
public class ProjectLockManager {

    private static final ProjectLockManager instance = new ProjectLockManager();

    /**
     * Non-null exactly while a lock is held; closing this file is how the lock is released.
     */
    private RandomAccessFile lockedFile;

    private ProjectLockManager() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static ProjectLockManager getInstance() {
        return instance;
    }

    /**
     * @param path プロジェクトファイル
     * @param checkLock true ならほかのプログラムによるロックも調べる
     * @return 書き込めない、またはほかのプログラムがロックしていれば true
     */
    public boolean isLocked(String path, boolean checkLock) {
        // Any status other than OK, whether the file is not writable or is locked, counts as
        // locked.
        return ProjectFileLock.getInstance().check(path, checkLock) != ProjectFileLock.OK;
    }

    /**
     * プロジェクトファイルをロックする。持っていたロックは先に放す。
     * @param path プロジェクトファイル
     */
    public synchronized void lock(String path) throws IOException {
        // The old lock is released first, so the application never holds two project locks.
        releaseLock();
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        FileLock l;
        try {
            l = file.getChannel().tryLock();
        } catch (IOException e) {
            file.close();
            throw e;
        } catch (RuntimeException e) {
            file.close();
            throw e;
        }
        // When another program holds the file, the file is closed and the method returns normally
        // with no lock held.
        if (l == null) {
            file.close();
            return;
        }
        lockedFile = file;
    }

    /**
     * 持っているロックを放す。持っていなければ何もしない。
     */
    public synchronized void releaseLock() {
        if (lockedFile != null) {
            try {
                // Closing the file releases its lock.
                lockedFile.close();
            } catch (IOException e) {
                // Nothing more can be released.
            }
            lockedFile = null;
        }
    }
}
