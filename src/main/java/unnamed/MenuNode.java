package unnamed;

import java.util.Vector;

/**
 * One menu entry: an id of AppConfig.menuRowIds/menuChildIds/menuGrandchildIds with its children.
 */
public final class MenuNode {
    /**
     * A negative id marks a radio group; see isRadio.
     */
    private int id;
    private Vector items = new Vector();
    private BrowserCache parentList;
    public MenuNode parent;
    public boolean marked;

    public MenuNode(int id, MenuNode parent) {
        this.id = id;
        this.parent = parent;
        // Starts marked only for the current play mode.
        this.marked = MenuActions.isMarked(id);
    }

    /** row r of the menu tables, with its children and grandchildren */
    public static MenuNode fromRow(int r) {
        // The root has no parent. menuGrandchildIds[r] is read with the same index i, so it needs
        // a row for every entry of menuChildIds[r].
        MenuNode node = new MenuNode(AppConfig.menuRowIds[r], null);
        for (int i = 0; i < AppConfig.menuChildIds[r].length; ++i) {
            MenuNode child = new MenuNode(AppConfig.menuChildIds[r][i], node);
            int[] sub = AppConfig.menuGrandchildIds[r][i];
            for (int j = 0; j < sub.length; ++j) {
                child.items.addElement(new MenuNode(sub[j], child));
            }
            node.items.addElement(child);
        }
        return node;
    }

    public final int getId() {
        return id;
    }

    public final String getLabel() {
        return MenuActions.label(id);
    }

    /**
     * This is the live Vector, not a copy.
     */
    public final Vector getItemList() {
        return items;
    }

    public final void setParentList(BrowserCache list) {
        parentList = list;
    }

    /** a leaf: choosing it runs its command */
    public final boolean isLeaf() {
        return items.size() == 0;
    }

    public final int getChildCount() {
        return items.size();
    }

    /** true for the leaves of a radio group (parent id below 0) */
    public final boolean isRadio() {
        // A leaf whose parent has an id below 0, so the root itself is never radio.
        return parent != null && parent.id < 0 && items.size() == 0;
    }
}
