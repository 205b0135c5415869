package unnamed;

/**
 * 直接編集の入力補完で、候補の一覧をどう扱うか。
 */
public enum CandidateDisplayMode {

    /** 左右のキーで入力欄の中を動き、一覧は選ぶだけ。 */
    CAD_KEY_LEFT_RIGHT,

    /** 一覧で選んだ候補をそのまま入力欄で編集できる。 */
    CAD_EDITABLE
}
