package unnamed;

/**
 * Text with an optional label; title defaults to a single space.
 */
public final class LabeledText {
    public String text;
    public String label;
    public String title = " ";

    public LabeledText() {
    }
}
