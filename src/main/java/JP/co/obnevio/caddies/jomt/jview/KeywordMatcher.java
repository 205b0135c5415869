/*
 * Decides whether a name matches a search keyword under options fixed at construction: whole-name
 * equality, substring search, and an optional camel-case pattern built once from the keyword.
 * matches tries them in that order and uses the pattern only when the plain substring test fails.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 図の検索で、名前が検索の語に合うかを調べます。語は名前の一部に含まれれば合います。
 * キャメルケース検索では、大文字で区切った語の各部分が、名前の単語の頭から順に合えば合います
 * (例えば "CoCo" は "ConnectionController" に合います)。
 */
public class KeywordMatcher {

    private final String keyword;

    private final boolean ignoreCase;

    private final boolean wholeName;

    /** キャメルケース検索の型。キャメルケース検索でなければ null。 */
    private final Pattern camelCasePattern;

    /**
     * @param keyword 検索の語
     * @param ignoreCase 大文字と小文字を区別しないなら true
     * @param wholeName 名前全体が語と等しいときだけ合うなら true
     * @param camelCase キャメルケース検索もするなら true
     */
    public KeywordMatcher(String keyword, boolean ignoreCase, boolean wholeName, boolean camelCase) {
        // A null keyword becomes empty, and an empty keyword matches nothing.
        this.keyword = keyword != null ? keyword : "";
        this.ignoreCase = ignoreCase;
        this.wholeName = wholeName;
        this.camelCasePattern = camelCase ? createCamelCasePattern(this.keyword) : null;
    }

    /**
     * 語を大文字の前で区切り、各部分の後に小文字・数字などが続いてよい型を作ります。
     * 大文字を含まない語では、ふつうの検索と同じになるので作りません。
     */
    private static Pattern createCamelCasePattern(String keyword) {
        // A keyword with no upper-case letters gets no pattern, so matching falls back to the
        // substring test alone.
        if (keyword.isEmpty() || keyword.equals(keyword.toLowerCase(Locale.ENGLISH))) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder hump = new StringBuilder();
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            // A new hump starts at each upper-case letter except the first character. Example:
            // "CoCo" becomes quoted "Co", then any run of non-upper-case characters, then quoted
            // "Co", which finds "Co" + "nnection" + "Co" in "ConnectionController".
            if (Character.isUpperCase(c) && hump.length() > 0) {
                regex.append(Pattern.quote(hump.toString())).append("[^\\p{Lu}]*");
                hump.setLength(0);
            }
            hump.append(c);
        }
        regex.append(Pattern.quote(hump.toString()));
        return Pattern.compile(regex.toString());
    }

    /**
     * @param name 調べる名前 (null は合わない)
     * @return 名前が語に合えば true。語が空なら合いません
     */
    public boolean matches(String name) {
        if (name == null || keyword.isEmpty()) {
            return false;
        }
        // Whole-name mode returns here, so the camel-case pattern is never used with it.
        if (wholeName) {
            return ignoreCase ? name.equalsIgnoreCase(keyword) : name.equals(keyword);
        }
        boolean found = ignoreCase
                ? name.toLowerCase(Locale.ENGLISH).contains(keyword.toLowerCase(Locale.ENGLISH))
                : name.contains(keyword);
        if (found || camelCasePattern == null) {
            return found;
        }
        // The pattern is case-sensitive even when ignoreCase is set, and find accepts a match
        // anywhere in the name.
        Matcher matcher = camelCasePattern.matcher(name);
        return matcher.find();
    }
}
