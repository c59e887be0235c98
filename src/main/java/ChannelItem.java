/**
 * The record behind a theatre. firstId and secondId are its x and y.
 */
public final class ChannelItem {

    public String reference, address, firstId, secondId;
}
