/*
 * Holds an expression as a body string plus an identifier. Each new instance draws its identifier
 * from UUID.nextId when it is created, and setId can overwrite it later. toString yields the body,
 * or an empty string when the body is null.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import JP.co.obnevio.caddies.golf.util.UUID;

import java.io.Serializable;

/**
 * 式. 本体の文字列と ID を持つ.
 */
public class UExpression implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set by field initialisation, so both constructors give even an empty expression an id.
     */
    private String id = UUID.nextId();
    private String body;

    /** 空の式を作る. */
    public UExpression() {
    }

    /** 本体を指定して式を作る. */
    public UExpression(String body) {
        this.body = body;
    }

    /** ID. */
    public String getId() {
        return id;
    }

    /** ID を設定する. */
    public void setId(String id) {
        this.id = id;
    }

    /** 本体の文字列. */
    public String getBody() {
        return body;
    }

    /** 本体の文字列を設定する. */
    public void setBody(String body) {
        this.body = body;
    }

    public String toString() {
        return body == null ? "" : body;
    }
}
