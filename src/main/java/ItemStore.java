import java.util.Vector;

/**
 * The records behind the entries of the page shown, in the order of its entries.
 */
public final class ItemStore extends Vector {

    public final Object getItem(int i) {
        return elementAt(i);
    }
}
