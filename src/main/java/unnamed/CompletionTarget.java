package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

/**
 * 入力補完の候補を入れる入力欄。
 */
public interface CompletionTarget {

    /**
     * 一覧を出していれば、入力位置の語を候補の語に置き換えて一覧を閉じます。
     *
     * @param candidate 候補 (null なら置き換えずに閉じます)
     * @return 一覧を出していて閉じたなら true
     */
    boolean applySuggestion(CandidateWord candidate);

    /**
     * applySuggestion に加え、使った候補を覚えさせます。
     *
     * @param candidate 候補
     * @return 一覧を出していて閉じたなら true
     */
    boolean commitSuggestion(CandidateWord candidate);

    /**
     * @param viewZoomRate 表示倍率
     * @return 入力欄の範囲 (図の座標)。表示していなければ null
     */
    Rectangle2d getScaledBounds(double viewZoomRate);

    /**
     * @param converter 図の座標から画面の座標への変換
     * @return 入力位置 (キャレット) の画面上の範囲。表示していなければ null
     */
    Rectangle2d getCaretDeviceBounds(CoordinateConverter converter);
}
