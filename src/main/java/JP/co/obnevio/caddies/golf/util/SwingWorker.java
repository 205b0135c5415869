/*
 * The constructor builds, but does not start, a thread whose WorkerTask stores the result of
 * doInBackground and then has done run through BackgroundRunner.invokeLater. execute starts that
 * thread only while ThreadHolder still holds it; once the work ends the holder is cleared and
 * later calls do nothing.
 */
package JP.co.obnevio.caddies.golf.util;

public abstract class SwingWorker {

    private Object result;

    ThreadHolder threadHolder;

    final synchronized void setResult(Object result) {
        this.result = result;
    }

    public abstract Object doInBackground();

    public void done() {
    }

    public SwingWorker() {

        final Runnable doneTask=new DoneTask(this);
        Runnable doWorkTask=new WorkerTask(this, doneTask);
        Thread worker=new Thread(doWorkTask);

        this.threadHolder=new ThreadHolder(worker);
    }

    public void execute() {
        Thread thread=threadHolder.getThread();
        if (thread != null) {
            thread.start();
        }
    }
}
