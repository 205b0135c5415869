/*
 * Unchecked exception for rejecting bad arguments passed to SimpleUML edits; callers need not
 * declare it.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

/**
 * SimpleUML の編集に渡された引数が正しくないときに投げる例外。
 */
public class IllegalParameterException extends RuntimeException {

    public IllegalParameterException() {
        super();
    }

    public IllegalParameterException(String message) {
        super(message);
    }
}
