package unnamed;

import java.util.Vector;

/**
 * Holds the PlaylistItem objects collected by ItemParser, in document order.
 */
public final class ItemList2
{

    public ItemList2()
    {
        items = new Vector();
    }

    public Vector items;
}
