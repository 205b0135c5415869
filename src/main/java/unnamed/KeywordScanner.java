package unnamed;

/**
 * 入力欄の文字を区切りの文字で語に分けます。区切りの直後から入力位置までが、補完する語 (キーワード) です。
 * 例えば区切りが ":" なら、"item:Ord" の位置 8 のキーワードは "Ord"、その文脈は ":" です。
 */
public class KeywordScanner {

    private final String delimiters;

    /**
     * @param delimiters 語を区切る文字 (どれも補完の文脈になります)
     */
    public KeywordScanner(String delimiters) {
        this.delimiters = delimiters;
    }

    private boolean isDelimiter(char c) {
        return delimiters.indexOf(c) >= 0;
    }

    private int wordStart(String text, int position) {
        int start = Math.min(Math.max(position, 0), text.length());
        while (start > 0 && !isDelimiter(text.charAt(start - 1))) {
            start--;
        }
        return start;
    }

    private int wordEnd(String text, int position) {
        int end = Math.min(Math.max(position, 0), text.length());
        while (end < text.length() && !isDelimiter(text.charAt(end))) {
            end++;
        }
        return end;
    }

    /**
     * @param text 入力欄の文字
     * @param position 入力位置
     * @return 入力位置を含む語の範囲。語が無ければ (区切りに挟まれた空なら) null
     */
    public KeywordRange findWord(String text, int position) {
        int start = wordStart(text, position);
        if (start == wordEnd(text, position)) {
            return null;
        }
        return new KeywordRange(start, start > 0 ? String.valueOf(text.charAt(start - 1)) : null);
    }

    /**
     * @param text 入力欄の文字
     * @param position 入力位置
     * @return 入力位置を含む語 (前後の空白も含みます)。語が無ければ空
     */
    public String getWord(String text, int position) {
        return text.substring(wordStart(text, position), wordEnd(text, position));
    }

    /**
     * @param text 入力欄の文字
     * @param position 入力位置
     * @return 区切りの直後から入力位置までの範囲。入力位置の語の前に区切りが無ければ null
     */
    public KeywordRange findKeyword(String text, int position) {
        int start = wordStart(text, position);
        if (start == 0) {
            return null;
        }
        return new KeywordRange(start, String.valueOf(text.charAt(start - 1)));
    }

    /**
     * @param text 入力欄の文字
     * @param position 入力位置
     * @return 入力位置が区切りのあとの語の中にあれば true
     */
    public boolean hasKeyword(String text, int position) {
        return findKeyword(text, position) != null;
    }

    /**
     * @param text 入力欄の文字
     * @param position 入力位置
     * @return 区切りの直後から入力位置までの文字。区切りが無ければ null
     */
    public String getKeyword(String text, int position) {
        KeywordRange range = findKeyword(text, position);
        return range != null ? text.substring(range.getStart(), Math.min(Math.max(position, 0), text.length())) : null;
    }
}
