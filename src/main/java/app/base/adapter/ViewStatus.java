/*
 * Receives the adapter's load-more on/off switch as pages arrive.
 */
package app.base.adapter;

public interface ViewStatus {
    void setLoadMoreEnable(boolean enable);
}
