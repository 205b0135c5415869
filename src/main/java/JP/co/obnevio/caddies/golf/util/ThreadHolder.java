/*
 * Guards the worker thread with synchronized access, because execute reads it while WorkerTask
 * clears it on another thread.
 */
package JP.co.obnevio.caddies.golf.util;

class ThreadHolder {

    private Thread thread;

    ThreadHolder(Thread thread) {
        this.thread = thread;
    }

    synchronized Thread getThread() {
        return thread;
    }

    synchronized void clearThread() {
        thread = null;
    }
}
