package JP.co.obnevio.caddies.jomt.jsystem;

/**
 * 外部のツールをこのプロセスの中で動かす間、ツールの終了でアプリケーションを終わらせない。
 * ツールの終了は {@link #checkExit(int)} に渡す。
 */
public class ExitGuard {

    private static ExitGuard instance;

    private boolean exitAllowed = true;

    private int exitStatus = 0;

    private ExitGuard() {
    }

    /**
     * @return 終了の見張り
     */
    public static synchronized ExitGuard getInstance() {
        if (instance == null) {
            instance = new ExitGuard();
        }
        return instance;
    }

    /**
     * @param allowed 終了を許すなら true
     */
    public synchronized void setExitAllowed(boolean allowed) {
        this.exitAllowed = allowed;
    }

    /**
     * 終了を求められたとき、禁止している間は終了状態を覚えて SecurityException を投げる。
     * @param status 終了状態
     * @throws SecurityException 終了を禁止しているとき
     */
    public synchronized void checkExit(int status) {
        if (!exitAllowed) {
            exitStatus = status;
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * @return 禁止している間に最後に求められた終了状態
     */
    public synchronized int getExitStatus() {
        return exitStatus;
    }
}
