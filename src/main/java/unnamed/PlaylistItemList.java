/*
 * Wraps a public Vector to which ItemParser appends PlaylistItem objects.
 */
package unnamed;

import java.util.Vector;

public final class PlaylistItemList
{

    public PlaylistItemList()
    {
        items = new Vector();
    }

    public Vector items;
}
