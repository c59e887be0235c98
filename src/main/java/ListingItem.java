/**
 * The record behind a business listing or a movie. firstId and secondId are its x and y.
 */
public final class ListingItem {

    public String reference, name, address, firstId, secondId, highlight;
}
