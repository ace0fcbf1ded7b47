package app.broadcast;

/**
 * Holds flags; volatile so a write on one thread is seen by readers on others.
 * completed is set once the awaited package event (install, removal, start, stop) has ended.
 */
public final class ReceiverState {

    public volatile boolean active;

    public volatile boolean completed;

    public void onAppInstalled(int reqId, int errCode) { completed = true; }

    public void onAppRemoved(int reqId, int errCode) { completed = true; }

    public void onAppStart(int reqId, int errCode) { completed = true; }

    public void onAppClose(int reqId, int errCode) { completed = true; }

}
