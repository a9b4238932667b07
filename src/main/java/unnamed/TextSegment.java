package unnamed;

/**
 * A text segment: a run of text with a colour.
 */
final class TextSegment {
    /**
     * One run of text drawn in a single colour.
     */
    public String text;
    public int color;

    TextSegment(TextPopup owner) {
    }
}
