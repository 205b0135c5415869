package unnamed;

/**
 * メッセージの入力補完の候補の一つ: 入力欄に出す文字と、それが表すもの (操作など)。
 */
public class MessageEntry {

    private final String text;

    private final Object value;

    /**
     * @param text 候補の文字
     * @param value 候補が表すもの
     */
    public MessageEntry(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    /**
     * @return 候補の文字
     */
    public String getText() {
        return text;
    }

    /**
     * @return 候補が表すもの
     */
    public Object getValue() {
        return value;
    }
}
