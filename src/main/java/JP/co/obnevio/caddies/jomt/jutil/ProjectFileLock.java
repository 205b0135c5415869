/*
 * Reports whether a project file may be overwritten, as one of the int status constants. check
 * tests existence, then write permission, then optionally tries an exclusive lock through a
 * FileChannel and releases it at once, so the check itself leaves no lock behind.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * プロジェクトファイルを書き換えてよいかを調べる。
 */
public class ProjectFileLock {

    /** 書き換えてよい */
    public static final int OK = 0;

    /** ファイルに書き込めない */
    public static final int NOT_WRITABLE = 1;

    /** ほかのプログラムがファイルをロックしている */
    public static final int LOCKED_BY_OTHER = 3;

    /**
     * Created eagerly as the single instance; the class holds no state.
     */
    private static final ProjectFileLock instance = new ProjectFileLock();

    private ProjectFileLock() {
    }

    public static ProjectFileLock getInstance() {
        return instance;
    }

    /**
     * プロジェクトファイルを書き換えてよいかを調べる。まだ無いファイルは書き換えてよい。
     *
     * @param path プロジェクトファイル
     * @param checkLock true ならほかのプログラムによるロックも調べる
     * @return {@link #OK}、{@link #NOT_WRITABLE}、{@link #LOCKED_BY_OTHER} のいずれか
     */
    public int check(String path, boolean checkLock) {
        File file = new File(path);
        // A missing file gives OK without checking its directory.
        if (!file.exists()) {
            return OK;
        }
        if (!file.canWrite()) {
            return NOT_WRITABLE;
        }
        if (!checkLock) {
            return OK;
        }
        // Opening in rw mode can itself throw an IOException, which is reported as NOT_WRITABLE
        // like any other read or lock error.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileChannel channel = raf.getChannel()) {
            FileLock lock = channel.tryLock();
            // tryLock returns null when another program holds an overlapping lock.
            if (lock == null) {
                return LOCKED_BY_OTHER;
            }
            lock.release();
            return OK;
        } catch (OverlappingFileLockException e) {
            // This program itself holds a lock on the file.
            return OK;
        } catch (IOException e) {
            return NOT_WRITABLE;
        }
    }
}
