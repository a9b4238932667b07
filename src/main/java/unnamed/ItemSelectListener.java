package unnamed;

/**
 * Receives the commands of AppConfig.listView: "into" (a leaf chosen), "toggle mark" (a leaf of a
 * radio group, parent id below 0) and "backto root" (left the top level).
 */
public interface ItemSelectListener {
    /**
     * For "backto root", node is null when the top level is empty.
     */
    void onItemSelected(String command, MenuNode node);
}
