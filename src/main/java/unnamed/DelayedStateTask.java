/*
 * Waits five seconds, then marks the shared PollState as ready and no longer polling, unless the
 * sleep is interrupted.
 */
package unnamed;

final class DelayedStateTask implements Runnable {
    public final void run() {
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupt leaves both flags unchanged.
			return;
        }

		state.ready = true;
		state.polling = false;
    }

    private PollState state;

    DelayedStateTask(PollState state) {
        this.state = state;
    }
}
