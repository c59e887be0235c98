/**
 * The record behind a rating list (menuState 18); no page sends one yet.
 */
public final class RatingItem {
}
