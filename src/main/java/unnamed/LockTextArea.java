/*
 * Text area six rows by twenty columns that wraps long lines at word boundaries.
 */
package unnamed;

import javax.swing.JTextArea;

/**
 * ロックダイアログのロック情報を示す欄。行を折り返す。
 */
public class LockTextArea extends JTextArea {

    private static final long serialVersionUID = 1L;

    public LockTextArea() {
        super(6, 20);
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
