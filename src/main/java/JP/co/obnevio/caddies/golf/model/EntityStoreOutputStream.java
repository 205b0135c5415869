/*
 * Serializes objects after a header that adds a magic short of 238 and a version short of 1 to the
 * standard ObjectOutputStream header; EntityStoreInputStream checks that pair. When the store asks
 * for progress, a Swing ProgressMonitor sized to the root's store array advances on each
 * updateProgress call. A user cancel surfaces there as InterruptedIOException.
 */
package JP.co.obnevio.caddies.golf.model;

import java.awt.Component;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.swing.ProgressMonitor;

import unnamed.ComponentFacade;

public class EntityStoreOutputStream extends ObjectOutputStream {
	private ProgressMonitor progressMonitor;
	private int count;

	EntityStoreOutputStream(EntityStore gcs, OutputStream out) throws IOException {
		super(out);
		// The monitor exists only with showProgress; owner must then be a ComponentFacade or the
		// cast throws ClassCastException.
		if (gcs.showProgress == true) {
			ComponentFacade parent = (ComponentFacade) gcs.owner;
			Component parentComponent = parent.getComponent();
			int max = gcs.getRoot().getStoreArray().length;
			progressMonitor = new ProgressMonitor(parentComponent, "saving...", null, 0, max);
		}
	}

	/**
	 * Write an informative file header
	 */
	@Override
	protected void writeStreamHeader() throws IOException {
		super.writeStreamHeader();
		writeShort(238);
		writeShort(1);
	}

	public void updateProgress() throws IOException {
		if (progressMonitor == null) {
			return;
		}
		if (progressMonitor.isCanceled())
			throw new InterruptedIOException("progress");
		// Pre-increment makes the first call report 1, so with one call per array element the last
		// call reaches max exactly; without a monitor the count never moves.
		progressMonitor.setProgress(++count);
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (progressMonitor != null)
			progressMonitor.close();
	}
}
