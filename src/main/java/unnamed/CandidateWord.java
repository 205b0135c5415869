package unnamed;

/**
 * 入力補完の候補の語。
 */
public class CandidateWord {

    private final String word;

    /**
     * @param word 入力欄に入れる語
     */
    public CandidateWord(String word) {
        this.word = word;
    }

    /**
     * @return 入力欄に入れる語
     */
    public String getWord() {
        return word;
    }
}
