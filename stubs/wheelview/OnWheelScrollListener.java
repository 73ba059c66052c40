// Stand-in for the outside `wheelview` widget library, which no registry serves, written from this
// app's callers.
package wheelview;

/**
 * Told when a drag on a {@link WheelView} starts and when it has settled on an item.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
