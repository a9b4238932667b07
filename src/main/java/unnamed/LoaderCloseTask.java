package unnamed;

import java.util.TimerTask;

/**
 * Closes the URL loader
 */
final class LoaderCloseTask extends TimerTask {

	private UpdateTask2 task;

	/**
	 * Constructor
	 * @param updateTask The update task whose loader is closed
	 */
	LoaderCloseTask(UpdateTask2 updateTask) {
		task = updateTask;
	}

	public final void run() {
		// Close the loader
		if (task.checker.loader != null) {
			task.checker.loader.close();
		}
	}

}
