/*
 * Base checked exception for source-parse errors. It carries the offending token and its start
 * offset for subclasses, and getPosition turns that offset into a suffix that can be appended to a
 * message.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

/**
 * ソースの解析で見つかった誤りの基底例外です。誤りの見つかった字句と、その開始位置を持ちます。
 */
@SuppressWarnings("serial")
public class ParseErrorBase extends Exception {

    /** 誤りの見つかった字句。分からなければ null */
    protected String token;

    /** 字句の開始位置。分からなければ -1 */
    protected int begin = -1;

    public ParseErrorBase() {
    }

    public ParseErrorBase(String token, int begin) {
        this.token = token;
        this.begin = begin;
    }

    /**
     * 位置の文章を返します。先頭に区切りの空白を含み、位置が分からなければ空文字です。
     * @return " at position 12" のような文章
     */
    public String getPosition() {
        // A negative offset, including the default -1 left by the no-argument constructor, gives
        // an empty string, so callers can always append the result.
        return begin < 0 ? "" : " at position " + begin;
    }
}
