/*
 * Parse error for a token with no following semicolon; the message quotes the token and appends
 * the position text from the base class, e.g. Can't find semicolon after "int x" plus that
 * position.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

@SuppressWarnings("serial")
public class MissingSemicolonException extends ParseErrorBase {

    public MissingSemicolonException() {
    }

    public MissingSemicolonException(String token, int begin) {
        super(token, begin);
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Can't find semicolon after ");
        sb.append("\"");
        sb.append(token);
        sb.append("\"");
        sb.append(getPosition());
        return sb.toString();
    }
}
