/*
 * Runs the daily subject-image update on the calling thread, through an UpdateChecker given the
 * subject connection and that thread.
 */
package unnamed;

/**
 * 取专题图片（ImgSubject.aspx）并存到 KuGou/bgimages/：即 UpdateChecker 的每日检查，
 * 用 ServiceClient.subjectConnection 加载
 */
final class SubjectTask implements Runnable {

    SubjectTask(int version) {
    }

    public final void run() {
        UpdateChecker checker = new UpdateChecker();
        checker.loader = ServiceClient.subjectConnection;
        checker.updateThread = Thread.currentThread();
        new SubjectUpdateTask(checker, true).run();
    }
}
