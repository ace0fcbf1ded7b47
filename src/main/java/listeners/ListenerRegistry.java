/*
 * Holds event listeners in a copy-on-write list that callers can loop over directly. Each loop
 * walks a snapshot, so adding or removing listeners during iteration neither throws nor changes
 * that loop.
 */
package listeners;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry implements Serializable, Iterable<EventListener> {
    public final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public final Iterator<EventListener> iterator() {
        return this.listeners.iterator();
    }
}
