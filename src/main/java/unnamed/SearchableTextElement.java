package unnamed;

/**
 * 図の検索で文字を調べられる要素。検索の語に合った要素は印を付けて描かれます。
 */
public interface SearchableTextElement {

    /**
     * @param matched 検索の語に合ったなら true
     */
    void setMatched(boolean matched);

    /**
     * @return 検索の語に合っていれば true
     */
    boolean isMatched();

    /**
     * @return 要素に表示している文字
     */
    String getText();
}
