package JP.co.obnevio.caddies.jomt.jview;

/**
 * ビューを組み立てる枠 (peer の初期化に渡す)。
 */
public interface ViewForm {
}
