/*
 * Holds the last check date and the issue in static fields. The first getter or setter fills them
 * from record 1 of the "scheduler" store. The setters change memory only; save (also called by
 * setLastCheckDate) writes all four values back as one comma-joined record.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * 上次检查更新的日期和歌曲栏目期号，保存在 RecordStore "scheduler" 里（"年,月,日,期号"）
 */
final class Scheduler {

    private static final String STORE = "scheduler";

    /** 年、月（从 0 起）、日；从未检查过为 0,0,0 */
    private static int[] lastCheckDate;

    private static String issue = "";

    /** 第一次用到时从 RecordStore 读入 */
    private static void load() {
        // Allocated before reading, so after a failed read the zero date and empty issue stay,
        // with no retry.
        if (lastCheckDate != null) {
            return;
        }
        lastCheckDate = new int[3];
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Example: a record "7,3,9,x" gives {7, 3, 9} and issue "x". Everything after the
                // third comma is the issue, commas included.
                String s = new String(store.getRecord(1), "UTF-8");
                int start = 0;
                for (int i = 0; i < 3; i++) {
                    int end = s.indexOf(',', start);
                    // When a comma is missing, indexOf returns -1 and substring throws. The error
                    // is caught, but earlier fields may already be set.
                    lastCheckDate[i] = Integer.parseInt(s.substring(start, end));
                    start = end + 1;
                }
                issue = s.substring(start);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static int[] getLastCheckDate() {
        load();
        return lastCheckDate;
    }

    /**
     * Not saved; a later save() or setLastCheckDate writes it.
     */
    static void setDate(int year, int month, int day) {
        load();
        lastCheckDate[0] = year;
        lastCheckDate[1] = month;
        lastCheckDate[2] = day;
    }

    /** 记下日期并保存 */
    static void setLastCheckDate(int year, int month, int day) {
        setDate(year, month, day);
        save();
    }

    static String getIssue() {
        load();
        return issue;
    }

    static void setIssue(String value) {
        load();
        issue = value;
    }

    static void save() {
        load();
        try {
            byte[] b = (lastCheckDate[0] + "," + lastCheckDate[1] + "," + lastCheckDate[2] + ","
                    + issue).getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds record 1; later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(b, 0, b.length);
            } else {
                store.setRecord(1, b, 0, b.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
