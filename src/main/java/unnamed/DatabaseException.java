/*
 * Checked exception carrying a server database's failure reason as its message.
 */
package unnamed;

/**
 * サーバのデータベースが処理に失敗した。理由は "&lt;発生元&gt; &lt;コード&gt;" の形
 * (コードは OUT_OF_MEMORY、PRE_READ、INVALID_XML_CHARACTER など)。
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String faultReason) {
        super(faultReason);
    }

    /**
     * Returns the reason text passed to the constructor.
     */
    public String getFaultReason() {
        return getMessage();
    }
}
