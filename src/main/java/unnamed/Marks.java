package unnamed;

/**
 * Check and radio marks of menu nodes (the browser menu's name for MenuActions.toggleMark).
 */
public final class Marks {
    public static void toggle(MenuNode node) {
        MenuActions.toggleMark(node);
    }
}
