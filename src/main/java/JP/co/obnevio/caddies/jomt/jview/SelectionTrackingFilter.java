/*
 * Document filter that records, in the owning TextSyncHandler, where each insert, remove or
 * replace lands as the selection to restore. It records before the edit reaches the document, then
 * passes the edit on to the filter that was installed before it, or to the default behavior when
 * there was none. Edits made while the handler is updating, or when the document no longer matches
 * the handler's last text, are not recorded.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

class SelectionTrackingFilter extends DocumentFilter {

	/**
	 * コンストラクタ.
	 *
	 * @param owner オーナーハンドラ
	 */
	SelectionTrackingFilter(final TextSyncHandler owner) {
		super();
		this.owner = owner;
	}

	/**
	 * 削除を記録.
	 *
	 * @param fb フィルタバイパス
	 * @param offset オフセット
	 * @param length 長さ
	 */
	private void recordRemoval(final FilterBypass fb, final int offset, final int length) {
		// Replace calls this too, so a pure insertion through replace (length 0) is ignored here.
		if (owner.updating || length <= 0) {
			return;
		}
		try {
			final Document doc = fb.getDocument();
			if (!doc.getText(0, doc.getLength()).equals(owner.lastText)) {
				return;
			}
			// Removing the entire text leaves the saved selection untouched.
			final boolean isSimpleDelete = offset == 0 && length == owner.lastText.length();
			if (isSimpleDelete) {
				return;
			} else if (length == 1) {
				final int currentSelStart = owner.textComponent.getSelectionStart();
				final int currentSelEnd = owner.textComponent.getSelectionEnd();
				if (owner.selectionStart == offset && owner.selectionEnd == offset + length) {
					// no-op
				} else if (currentSelStart == currentSelEnd) {
					if (currentSelStart == offset + length) {
						if (offset < owner.selectionStart || offset + length > owner.selectionEnd) {
							owner.selectionStart = offset + length;
							owner.selectionEnd = offset + length;
						}
						return;
					} else if (currentSelStart == offset) {
						owner.selectionStart = offset;
						owner.selectionEnd = offset;
						return;
					}
				}
			}
			// General case: the removed range becomes the saved selection, so removing 3
			// characters at offset 5 records 5..8.
			owner.lastEditTime = System.currentTimeMillis();
			owner.selectionStart = offset;
			owner.selectionEnd = offset + length;
		} catch (final BadLocationException e) {
			// ignore
		}
	}

	/**
	 * 挿入を記録.
	 *
	 * @param fb フィルタバイパス
	 * @param offset オフセット
	 * @param text テキスト
	 */
	private void recordInsertion(final FilterBypass fb, final int offset, final String text) {
		// Only insertions strictly inside the text are recorded, and the caret is collapsed at the
		// insertion point. An insertion at offset 0 or at the end leaves the saved selection as it
		// was.
		if (owner.updating || text == null || text.isEmpty() || offset <= 0 || offset >= owner.lastText.length()) {
			return;
		}
		try {
			final Document doc = fb.getDocument();
			if (doc.getLength() != owner.lastText.length() || !doc.getText(0, doc.getLength()).equals(owner.lastText)) {
				return;
			}
			owner.lastEditTime = System.currentTimeMillis();
			owner.selectionStart = offset;
			owner.selectionEnd = offset;
		} catch (final BadLocationException e) {
			// ignore
		}
	}

	@Override
	public void insertString(final FilterBypass fb, final int offset, final String text, final AttributeSet attr) throws BadLocationException {
		recordInsertion(fb, offset, text);
		if (owner.originalFilter != null) {
			owner.originalFilter.insertString(fb, offset, text, attr);
		} else {
			super.insertString(fb, offset, text, attr);
		}
	}

	@Override
	public void remove(final FilterBypass fb, final int offset, final int length) throws BadLocationException {
		recordRemoval(fb, offset, length);
		if (owner.originalFilter != null) {
			owner.originalFilter.remove(fb, offset, length);
		} else {
			super.remove(fb, offset, length);
		}
	}

	@Override
	public void replace(final FilterBypass fb, final int offset, final int length, final String text, final AttributeSet attrs) throws BadLocationException {
		recordRemoval(fb, offset, length);
		if (owner.originalFilter != null) {
			owner.originalFilter.replace(fb, offset, length, text, attrs);
		} else {
			super.replace(fb, offset, length, text, attrs);
		}
	}

	/** オーナーハンドラ */
	final TextSyncHandler owner;
}
