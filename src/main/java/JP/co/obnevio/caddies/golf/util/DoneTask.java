/*
 * Runnable that calls its SwingWorker's done hook; WorkerTask schedules it after the background
 * work.
 */
package JP.co.obnevio.caddies.golf.util;

class DoneTask implements Runnable {

    final SwingWorker worker;

    DoneTask(SwingWorker worker) {
        this.worker = worker;
    }

	public void run() {
	    worker.done();
	}
}
