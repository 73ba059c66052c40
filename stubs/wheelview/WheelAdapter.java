// Stand-in for the outside `wheelview` widget library, which no registry serves, written from this
// app's callers.
package wheelview;

/**
 * Supplies the rows of a {@link WheelView}.
 */
public interface WheelAdapter {

    /** Number of rows on the wheel. */
    int getItemsCount();

    /** Text shown for the row at index, or null if the index is out of range. */
    String getItem(int index);
}
