package unnamed;

/**
 * サーバが処理の失敗を返した。理由は "&lt;発生元&gt; &lt;コード&gt;" の形 (コードは OUT_OF_MEMORY、NO_LICENCE など)。
 */
public class ServerFaultException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerFaultException(String faultReason) {
        super(faultReason);
    }

    public String getFaultReason() {
        return getMessage();
    }
}
