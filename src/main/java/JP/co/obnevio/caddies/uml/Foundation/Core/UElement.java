package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.ReadOnlyCapable;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.io.Serializable;

import javax.swing.undo.StateEditable;

/**
 * UML の Element.
 */
public interface UElement extends IExObservable, StateEditable, ReadOnlyCapable, Serializable {
    /** 要素の ID */
    String getId();

    /** 要素の ID を設定する */
    void setId(String id);

    /** 読み取り専用かどうか */
    boolean isReadOnly();

    /** 読み取り専用かどうか を設定する */
    void setReadOnly(boolean readOnly);

    /** 変更ありの印を付ける (Observer への通知の前に) */
    void setChanged();
}
