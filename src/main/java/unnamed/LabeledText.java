package unnamed;

/**
 * Text with an optional label; separator defaults to a single space.
 */
public final class LabeledText {
    public String text;
    public String label;
    public String separator = " ";

    public LabeledText() {
    }
}
