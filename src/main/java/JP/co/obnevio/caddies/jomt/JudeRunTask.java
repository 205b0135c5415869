/*
 * Wraps a call to the Jude instance's launch with stored command-line arguments, so the call can
 * be handed over as a Runnable.
 */
package JP.co.obnevio.caddies.jomt;

class JudeRunTask implements Runnable {
    final Jude jude;
    final String[] args;
    /**
     * @param jude Judeクラスのインスタンス
     * @param args コマンドライン引数
     *
     */
    JudeRunTask( Jude jude, String[] args ) {
        this.jude = jude;
        this.args = args;
    }

    @Override
    public void run() {
        jude.launch(args);
    }
}
