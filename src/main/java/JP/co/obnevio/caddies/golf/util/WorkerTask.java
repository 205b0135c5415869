/*
 * Body of the SwingWorker thread: stores the result of doInBackground, clears the thread holder
 * even if that call throws, then hands the after-task to BackgroundRunner.
 */
package JP.co.obnevio.caddies.golf.util;

import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;

class WorkerTask implements Runnable {

	final SwingWorker worker;
	final Runnable afterTask;

    WorkerTask(SwingWorker worker, Runnable afterTask) {
        this.worker = worker;
	    this.afterTask = afterTask;
    }

	public void run() {
		try {
			worker.setResult(worker.doInBackground());
		} finally {
			worker.threadHolder.clearThread();
		}
		// This call is outside the finally block, so if doInBackground throws, done is never
		// scheduled.
		BackgroundRunner.invokeLater(afterTask);
	}
}
