package unnamed;

import java.util.TimerTask;

/**
 * Closes the URL loader
 */
final class LoaderCloseTask extends TimerTask {

	private SubjectUpdateTask task;

	/**
	 * Constructor
	 * @param updateTask The update task whose loader is closed
	 */
	LoaderCloseTask(SubjectUpdateTask updateTask) {
		task = updateTask;
	}

	/**
	 * The loader is read when the timer fires, so whichever loader is current then is the one
	 * closed.
	 */
	public final void run() {
		// Close the loader
		if (task.checker.loader != null) {
			task.checker.loader.close();
		}
	}

}
