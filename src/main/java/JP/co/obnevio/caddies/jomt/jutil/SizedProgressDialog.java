/*
 * Shows a progress dialog whose text comes from the message resource when the key is defined
 * there, and which is never packed smaller than a scaled minimum size. Both constructors pass
 * their arguments unchanged to ProgressDialog, one for a Frame owner and one for a JDialog owner.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.util.ProgressCallback;
import JP.co.obnevio.caddies.golf.util.ProgressDialog;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JDialog;

/**
 * 最小サイズを持つプログレスダイアログ
 * 
 */
public class SizedProgressDialog extends ProgressDialog{
	
	public SizedProgressDialog(Frame frame, boolean waiting,
			ProgressCallback callback, boolean cancelable)
			throws HeadlessException {
		super(frame, waiting, callback, cancelable);
	}

	public SizedProgressDialog(JDialog dialog, boolean waiting,
			ProgressCallback callback, boolean cancelable)
			throws HeadlessException {
		super(dialog, waiting, callback, cancelable);
	}

	@Override
	protected String getDialogText(String key, String defaultValue) {
		String text = SystemSettings.getMessageResource().getText(key);
		// Only a null lookup falls back to defaultValue; an empty string found in the resource is
		// returned as is.
		if (text != null) {
			return text;
		}
		return defaultValue;
	}
	
	/* (非 Javadoc)
	 * @see javax.swing.JDialog#pack()
	 */
	@Override
	public void pack() {
		// The minimum is applied after packing, so a packed size larger than 500x290 (scaled) is
		// kept.
		super.pack();
		
		// 最小の幅と高さを設定する。
		int minWidth = JomtUtilities2.getDefaultScaledValue(500.0);
		int minHeight = JomtUtilities2.getDefaultScaledValue(290.0);
		// Width and height are raised separately: with minimums of 500 and 290, a packed 600x200
		// becomes 600x290.
		setSize(Math.max(getWidth(), minWidth), Math.max(getHeight(), minHeight));
	}

}
