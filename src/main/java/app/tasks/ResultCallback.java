/*
 * Receives one untyped result; ActionRunnable kind 1 passes its argument here.
 */
package app.tasks;

public interface ResultCallback {
    void deliver(Object result);
}
