/*
 * Names the two process output streams: standard output and standard error.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * <p>プロセスの出力先の種別です。</p>
 */
enum OutputChannel {
    OUT,
    ERR,
    ;
}
