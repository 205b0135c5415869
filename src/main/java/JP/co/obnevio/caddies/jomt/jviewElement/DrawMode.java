package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * 図を描く目的: 画面に描くか、画像に書き出すか。
 */
public enum DrawMode {

    /** 画面に描く。 */
    SCREEN,

    /** 画像に書き出す (補間などを高品質にします)。 */
    EXPORT
}
