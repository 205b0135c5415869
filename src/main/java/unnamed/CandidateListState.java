package unnamed;

/**
 * 直接編集の入力補完の、候補の一覧の状態。
 */
public enum CandidateListState {

    /** まだ一覧を出していない。 */
    CAS_NONE,

    /** 一覧を出している。 */
    CAS_SHOW,

    /** 候補になる語が無くなったので隠している。 */
    CAS_HIDE,

    /** 候補を選ぶか取りやめて閉じた。 */
    CAS_END
}
