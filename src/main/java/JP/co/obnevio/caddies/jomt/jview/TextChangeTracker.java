/*
 * Marks user edits to the document by setting ignoreChanges, which stops the selection trackers
 * from saving. A change flagged by externalChange is instead used up without setting it.
 * Insertions that fall inside the baseline also adjust the saved selection and the edit time.
 * Every handler returns early during code-driven updates.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextChangeTracker implements DocumentListener {
    TextChangeTracker(TextSyncHandler owner) {
        this.owner = owner;
    }

    public void insertUpdate(DocumentEvent de) {
        if (owner.updating) return;

        int offset = de.getOffset();
        int length = de.getLength();

        // cmpLen is the document length before this insertion. isSingleChar holds when that equals
        // the baseline length and the insert falls strictly inside it; for example, a baseline of
        // "abcd" with text inserted at offset 2.
        int cmpLen = owner.textComponent.getDocument().getLength() - length;
        boolean isSingleChar = cmpLen == owner.lastText.length() && offset > 0 && offset < owner.lastText.length();

        if (isSingleChar) {
            boolean hasSelection = owner.selectionStart != owner.selectionEnd;
            if (!hasSelection) {
                owner.lastEditTime = System.currentTimeMillis();
                owner.selectionStart = offset;
                owner.selectionEnd = offset;
            } else if (offset == owner.selectionStart) {
                owner.lastEditTime = System.currentTimeMillis();
                owner.selectionStart = offset;
                owner.selectionEnd = offset + 1;
            }
        }

        if (!owner.externalChange) {
            owner.ignoreChanges = true;
        } else {
            // The externalChange flag covers only one document event.
            owner.externalChange = false;
        }
    }

    public void removeUpdate(DocumentEvent de) {
        if (owner.updating) return;
        if (!owner.externalChange) {
            owner.ignoreChanges = true;
        } else {
            owner.externalChange = false;
        }
    }

    public void changedUpdate(DocumentEvent de) {
        if (owner.updating) return;
        if (!owner.externalChange) {
            owner.ignoreChanges = true;
        } else {
            owner.externalChange = false;
        }
    }

    final TextSyncHandler owner;
}
