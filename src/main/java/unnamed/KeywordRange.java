package unnamed;

/**
 * 入力欄の文字の中の語の範囲と、その語の前にある区切り (語の種類を決める文脈)。
 */
public class KeywordRange {

    private final int start;

    private final String context;

    /**
     * @param start 語の始まりの位置
     * @param context 語の前の区切りの文字。文字の先頭から始まる語なら null
     */
    public KeywordRange(int start, String context) {
        this.start = start;
        this.context = context;
    }

    /**
     * @return 語の始まりの位置
     */
    public int getStart() {
        return start;
    }

    /**
     * @return 語の前の区切りの文字。文字の先頭から始まる語なら null
     */
    public String getContext() {
        return context;
    }
}
