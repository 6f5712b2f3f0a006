package jp.obtator.lib.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Extend this {@link Observer} class if you want to receive notifications.
 */

public abstract class Observer {

    /**
     * If this field has values, only the notifications of the specified types will be received.
     */
    private List<Integer> filters;

    /**
     * If observer want to observe all notifications.
     */
    public Observer() {
        filters = null;
    }

    /**
     * If observer want to observe some types of notifications, please call this method.
     */
    public Observer(int... filters) {
        // An empty list means no filter, the same as the constructor with no arguments.
        if (filters.length == 0) {
            this.filters = null;
        }else {
            this.filters = new ArrayList<>();
            // Duplicates are kept but do not change the result of filter.
            for(int f: filters) {
                this.filters.add(f);
            }
        }
    }

    /**
     * The notifications will be sent to this method.
     */
    public abstract void notify(int message, Bundle data);


    /**
     * Determine if this notification can be received by this observer.
     */
    public final boolean filter(int message) {
        // The int is boxed here, so contains matches by value.
        return filters == null || filters.contains(message);
    }
}
