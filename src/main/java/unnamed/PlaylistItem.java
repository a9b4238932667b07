/*
 * Holds one entry's name and url; both start as empty strings, so the getters return null only
 * after a setter stores null.
 */
package unnamed;

final class PlaylistItem
{

    public PlaylistItem()
    {
        url = "";
        name = "";
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String s)
    {
        name = s;
    }

    public final String getUrl()
    {
        return url;
    }

    public final void setUrl(String s)
    {
        url = s;
    }

    private String url;
    private String name;
}
