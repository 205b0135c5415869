/*
 * Holds progress from 0 to a maximum, accumulated messages and a cancel flag for long work. State
 * is guarded by this object's lock. Listeners are notified on the thread that made the change.
 */
package JP.co.obnevio.caddies.golf.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 時間のかかる処理の進み具合 (0 から最大値まで) と経過のメッセージを保持する.
 * 表示する側は ChangeListener で変化を受け取る.
 */
public class ProgressMonitor {

	private final StringBuilder messages = new StringBuilder();

	private int progress = 0;

	private int maximum = 100;

	private volatile boolean canceled = false;

	private final List listeners = new ArrayList();

	public ProgressMonitor() {
	}

	/**
	 * 経過のメッセージを追加する.
	 */
	public void addMessage(String message) {
		synchronized (this) {
			messages.append(message);
		}
		// Listeners are called after the lock is released, so listener code never runs while this
		// monitor is held.
		fireChanged();
	}

	/**
	 * これまでのメッセージ.
	 */
	public synchronized String getMessages() {
		return messages.toString();
	}

	/**
	 * 進み具合を設定する (0 から最大値に切り詰める).
	 */
	public void setProgress(int value) {
		synchronized (this) {
			// For example, with maximum 100, setProgress(150) stores 100 and setProgress(-5)
			// stores 0.
			progress = Math.max(0, Math.min(value, maximum));
		}
		fireChanged();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 最大値 (既定は 100) を設定する.
	 */
	public synchronized void setMaximum(int max) {
		// A maximum of at least 1 keeps getPercentage from dividing by zero. Lowering the maximum
		// also pulls progress down, and no change event is fired.
		maximum = Math.max(1, max);
		progress = Math.min(progress, maximum);
	}

	public synchronized int getMaximum() {
		return maximum;
	}

	/**
	 * 進み具合の百分率 (0 から 100).
	 */
	public synchronized int getPercentage() {
		// Multiplying in long avoids int overflow; for example, progress 3 of maximum 8 gives 300
		// / 8 = 37.
		return (int) ((long) progress * 100 / maximum);
	}

	/**
	 * 処理の取り消しを求める.
	 */
	public void cancel() {
		// The flag is volatile, not locked, so a worker polling isCanceled sees the change without
		// synchronizing.
		canceled = true;
		fireChanged();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public synchronized void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public synchronized void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireChanged() {
		Object[] ls;
		synchronized (this) {
			// Copying under the lock lets listeners add or remove listeners while being notified.
			ls = listeners.toArray();
		}
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < ls.length; i++) {
			((ChangeListener) ls[i]).stateChanged(e);
		}
	}
}
