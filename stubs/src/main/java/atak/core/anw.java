// Stand-in for the map host's named background worker (atak.core.anw): runs a task on its own
// thread whenever asked, coalescing requests that arrive while a run is still pending into one.
package atak.core;

public class anw {

    private final String name;
    private final Runnable task;
    private Thread worker;
    private boolean requested;
    private boolean disposed;

    public anw(String name, Runnable task) {
        this.name = name;
        this.task = task;
    }

    /** Asks for one run of the task; a request made before the pending run starts adds nothing. */
    public synchronized void a() {
        if (disposed)
            return;
        requested = true;
        if (worker == null) {
            worker = new Thread(this::loop, name);
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    /** Stops the worker; the run under way, if any, completes. */
    public synchronized void dispose() {
        disposed = true;
        notifyAll();
    }

    private void loop() {
        while (true) {
            synchronized (this) {
                while (!requested && !disposed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (disposed)
                    return;
                requested = false;
            }
            task.run();
        }
    }
}
