package app.broadcast;

/**
 * Holds a single flag; volatile so a write on one thread is seen by readers on others.
 */
public final class ReceiverState {

    public volatile boolean active;

}
