package unnamed;

/**
 * Flags polled by DelayedStateTask.
 */
public final class PollState {
    /**
     * Both start false, the Java default for boolean fields.
     */
    public boolean ready;
    public boolean polling;
}
