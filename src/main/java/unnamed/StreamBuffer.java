/*
 * Keeps every download task in one Vector, starts task threads up to a limit, and shows the tasks
 * as a small menu whose mode picks the rows. A task's running, paused, failed and listed flags
 * decide whether start() launches it and which list shows it; a task's thread calls taskEnded when
 * it stops. Unfinished listed tasks are written to the resume file after adding, deleting,
 * cancelling or a task's end, and read back once by restore().
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Runs DownloadTasks (at most maxRunning at once) and is also the download manager list.
 *
 * Modes: 0 the two folders (downloading, finished), 1 the unfinished tasks, 2 the offer to
 * continue the downloads left unfinished by the last run, 3 the finished files. Unfinished listed
 * tasks are kept in AppConfig.rcListFile, one "url TAB path TAB downloaded TAB total" line each.
 */
public final class StreamBuffer {

    private Vector tasks = new Vector();
    private int maxRunning;
    private TaskListener listener;
    private int mode;
    private int selected;
    private boolean offerPending;       // 上次未完成的任务等待确认
    private boolean restored;           // 续传列表已载入
    private static boolean checked;     // 启动时只检查一次续传列表

    public StreamBuffer(int maxRunning, int retries, TaskListener listener) {
        this.maxRunning = maxRunning;
        this.listener = listener;
        // Only the first StreamBuffer created in a run reads the file, so resumePromptPending
        // reflects what the previous run left, not later saves.
        if (!checked) {
            checked = true;
            AppConfig.resumePromptPending = readList().size() > 0;
        }
    }

    public final void setListener(TaskListener listener) {
        this.listener = listener;
        // Loading the saved tasks here makes a restored list open on the mode 2 offer; without
        // saved tasks the menu opens on the folders.
        restore();
        mode = offerPending ? 2 : 0;
        selected = 0;
    }

    public final void addTask(DownloadTask task) {
        // restore() must come before save(): save rewrites the whole file from tasks, so entries
        // not yet loaded would be lost.
        if (task.listed) {
            restore();
        }
        task.owner = this;
        tasks.addElement(task);
        if (task.listed) {
            save();
        }
    }

    /** Starts waiting tasks while fewer than maxRunning run. */
    public final synchronized void start() {
        // Any start ends the pending offer, so the next setListener opens on the folders instead
        // of mode 2.
        offerPending = false;
        int running = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if (((DownloadTask)tasks.elementAt(i)).running) {
                running++;
            }
        }
        // Waiting tasks are taken in list order; with maxRunning 2 and one already running, only
        // the first eligible task starts.
        for (int i = 0; i < tasks.size() && running < maxRunning; i++) {
            DownloadTask t = (DownloadTask)tasks.elementAt(i);
            if (!t.running && !t.paused && !t.failed && !t.isFinished()) {
                // The flag is set before the thread starts, so a second start() call counts this
                // task as running and does not launch it again.
                t.running = true;
                running++;
                new Thread(t).start();
            }
        }
    }

    /** Stops and drops every task. */
    public final void cancelAll() {
        boolean listed = false;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = (DownloadTask)tasks.elementAt(i);
            // Each task is marked paused and detached from this buffer before the list is cleared.
            t.paused = true;
            t.owner = null;
            listed |= t.listed;
        }
        tasks.removeAllElements();
        selected = 0;
        // save() then writes from an empty list, which leaves the resume file empty.
        if (listed) {
            save();
        }
    }

    /** Called by a task's thread when it stops: finished, failed or paused. */
    final void taskEnded(DownloadTask task) {
        if (task.listed) {
            // Saving here gives restore() the task's latest downloaded count; finished tasks are
            // left out of the file.
            save();
        }
        if (task.isFinished() && listener != null) {
            listener.onPlay(task);
        }
    }

    public final void startDownload() {
        DownloadTask t = selectedTask();
        if (t != null) {
            // Clearing both flags makes the task eligible in start(); if maxRunning tasks already
            // run, it stays waiting until start() is called again.
            t.failed = false;
            t.paused = false;
            start();
        }
    }

    public final void pauseDownload() {
        DownloadTask t = selectedTask();
        if (t != null) {
            t.paused = true;
        }
    }

    public final int getMode() {
        return mode;
    }

    public final int getSelectedIndex() {
        return selected;
    }

    /** Mode 3: removes the finished download and its file. */
    public final void deleteFile(int index) {
        // index counts rows of the current mode, not positions in tasks. No save follows because
        // finished tasks are never in the resume file.
        DownloadTask t = (DownloadTask)rows().elementAt(index);
        tasks.removeElement(t);
        FileStore.delete(t.path);
        fixSelection();
    }

    /** Mode 1: stops and removes the task with its unfinished file. */
    public final void deleteTask(int index) {
        DownloadTask t = (DownloadTask)rows().elementAt(index);
        t.paused = true;
        t.owner = null;
        tasks.removeElement(t);
        FileStore.delete(t.path);
        save();
        fixSelection();
    }

    public final void selectNext() {
        selected = selected + 1 >= getItemCount() ? 0 : selected + 1;
    }

    public final void selectPrevious() {
        selected = selected <= 0 ? Math.max(0, getItemCount() - 1) : selected - 1;
    }

    /** Mode 0: opens the selected folder. */
    public final void openSelected() {
        // Row 0 is the downloading folder (mode 1), row 1 the finished one (mode 3).
        mode = selected == 0 ? 1 : 3;
        selected = 0;
    }

    /** Mode 2: the first row continues the unfinished downloads, the second pauses them. */
    public final void confirmSelected() {
        offerPending = false;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = (DownloadTask)tasks.elementAt(i);
            // Row 0 clears paused on every task; row 1 pauses every task not already running, so
            // running ones go on and start() below launches nothing new.
            t.paused = selected != 0 && !t.running;
        }
        start();
        mode = 1;
        selected = 0;
    }

    public final int getItemCount() {
        return mode == 0 || mode == 2 ? 2 : rows().size();
    }

    /** The selected task has been started (running or paused). */
    public final boolean isSelectedActive() {
        DownloadTask t = selectedTask();
        return t != null && (t.running || t.paused);
    }

    /** The number of unfinished downloads. */
    public final String getUnfinishedCount() {
        restore();
        return String.valueOf(count(false));
    }

    public final void paint(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        Font font = g.getFont();
        int fh = font.getHeight();
        int rowH = fh + 6;
        g.setColor(0xffffff);
        String title = mode == 1 ? "正在下载" : mode == 3 ? "已下载" : "下载管理";
        g.drawString(title, x + w / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        int top = y + rowH;
        if (mode == 2) {
            g.drawString("您有" + count(false) + "首歌曲未下载完成", x + 4, top, Graphics.TOP | Graphics.LEFT);
            top += rowH;
        }
        int n = getItemCount();
        if (n == 0) {
            g.drawString("无", x + w / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        int visible = Math.max(1, (y + h - top) / rowH);
        // The window scrolls only as far as needed to keep the selected row last: with 5 visible
        // rows and selected 7, rows 3 to 7 are drawn.
        int first = Math.max(0, selected - visible + 1);
        Vector rows = rows();
        for (int i = first; i < n && i < first + visible; i++) {
            int ry = top + (i - first) * rowH;
            if (i == selected) {
                g.setColor(0x3366cc);
                g.fillRect(x + 2, ry, w - 4, rowH - 1);
            }
            g.setColor(0xffffff);
            String text;
            String state = null;
            if (mode == 0) {
                text = i == 0 ? "正在下载(" + count(false) + ")" : "已下载(" + count(true) + ")";
            } else if (mode == 2) {
                text = i == 0 ? "继续下载" : "暂不下载";
            } else {
                DownloadTask t = (DownloadTask)rows.elementAt(i);
                text = t.path.substring(t.path.lastIndexOf('/') + 1);
                if (mode == 1) {
                    // Percent and bar width both come from downloaded / total; 300 of 1200 gives
                    // 25 and a bar a quarter of w - 9 wide.
                    int percent = (int)(t.downloaded * 100L / t.total);
                    // Failed wins over paused, paused over running; a task that is none of these
                    // is waiting for a free slot.
                    state = t.failed ? "失败" : t.paused ? "暂停" + percent + "%" : t.running ? percent + "%" : "等待";
                    g.drawRect(x + 4, ry + fh + 1, w - 9, 3);
                    g.fillRect(x + 4, ry + fh + 1, (int)((w - 9) * t.downloaded / t.total), 4);
                    g.drawString(state, x + w - 4, ry + 1, Graphics.TOP | Graphics.RIGHT);
                }
            }
            // The name is cut one character at a time until it fits beside the state text, keeping
            // at least one character.
            int room = w - 8 - (state == null ? 0 : font.stringWidth(state) + 4);
            while (text.length() > 1 && font.stringWidth(text) > room) {
                text = text.substring(0, text.length() - 1);
            }
            g.drawString(text, x + 4, ry + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    // the listed tasks shown in mode 1 (unfinished) or mode 3 (finished)
    private Vector rows() {
        Vector v = new Vector();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = (DownloadTask)tasks.elementAt(i);
            // Outside mode 3 this returns the unfinished listed tasks, so in modes 0 and 2 it is
            // the mode 1 list.
            if (t.listed && t.isFinished() == (mode == 3)) {
                v.addElement(t);
            }
        }
        return v;
    }

    private int count(boolean finished) {
        int n = 0;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = (DownloadTask)tasks.elementAt(i);
            if (t.listed && t.isFinished() == finished) {
                n++;
            }
        }
        return n;
    }

    private DownloadTask selectedTask() {
        Vector rows = rows();
        return mode == 1 && selected < rows.size() ? (DownloadTask)rows.elementAt(selected) : null;
    }

    private void fixSelection() {
        // Keeps selected valid after a row is removed, moving it to the new last row, or 0 when
        // none are left.
        if (selected >= getItemCount()) {
            selected = Math.max(0, getItemCount() - 1);
        }
    }

    // 续传列表：写入未完成的任务
    private void save() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = (DownloadTask)tasks.elementAt(i);
            // Unlisted and finished tasks are left out, so the file holds only downloads that can
            // still be continued.
            if (t.listed && !t.isFinished()) {
                sb.append(t.url).append('\t').append(t.path).append('\t').append(t.downloaded).append('\t').append(t.total).append('\n');
            }
        }
        try {
            FileStore.write(AppConfig.rootDir + AppConfig.rcListFile, sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上次未完成的任务加入列表等待 start()（只做一次）
    private void restore() {
        if (restored) {
            return;
        }
        restored = true;
        Vector lines = readList();
        for (int i = 0; i < lines.size(); i++) {
            String[] f = (String[])lines.elementAt(i);
            // Restored tasks are listed and carry their saved progress, but none is started here;
            // they wait for start().
            DownloadTask t = new DownloadTask(f[0], f[1], true);
            t.downloaded = Long.parseLong(f[2]);
            t.total = Long.parseLong(f[3]);
            t.owner = this;
            tasks.addElement(t);
            offerPending = true;
        }
    }

    private static Vector readList() {
        Vector lines = new Vector();
        try {
            int[] size = new int[1];
            InputStream in = FileStore.openInput(AppConfig.rootDir + AppConfig.rcListFile, size);
            if (in == null) {
                return lines;
            }
            byte[] data = new byte[size[0]];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends; off is the count actually read.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            String s = new String(data, 0, off, "UTF-8");
            int start = 0;
            int end;
            // Only text ended by '\n' becomes a line; anything after the last newline is ignored.
            while ((end = s.indexOf('\n', start)) != -1) {
                String line = s.substring(start, end);
                start = end + 1;
                String[] f = new String[4];
                int p = 0;
                for (int k = 0; k < 3; k++) {
                    int q = line.indexOf('\t', p);
                    if (q == -1) {
                        break;
                    }
                    f[k] = line.substring(p, q);
                    p = q + 1;
                }
                f[3] = line.substring(p);
                // A line needs three tabs to set f[2]; "u\tp\t10" has two, leaves f[2] null and is
                // dropped.
                if (f[2] != null) {
                    lines.addElement(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }
}
