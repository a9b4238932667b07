/*
 * Turns an XML stream into PlaylistItem objects. parse hands the stream to an XmlParser and walks
 * its events until it reports type 1. For each item start tag it copies the name and url
 * attributes, matched case-insensitively, into a new PlaylistItem and appends it to the shared
 * PlaylistItemList. The list is created only in the constructor, so repeated parse calls keep
 * appending, and getItemList returns that same list. A parse or I/O error ends the walk silently
 * and keeps the items already added.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an XML stream and collects every item element that carries attributes into a PlaylistItemList.
 */
public final class ItemParser
{

    public ItemParser()
    {
        xmlHandler = new XmlParser();
        itemList = new PlaylistItemList();
    }

    public final void parse(InputStream in)
    {
        // A null stream returns at once and leaves the list unchanged.
        if(xmlHandler == null || itemList == null || in == null)
            return;
        try
        {
            xmlHandler.setInput(in, null);
            do
            {
                if(xmlHandler.getEventType() == 1)
                    break;
                // Only event code 2 is handled; any other event falls through and the loop fetches
                // the next one.
                switch(xmlHandler.next())
                {
                case 2: // '\002'
                    String tag;
                    if((tag = xmlHandler.getName().toLowerCase()) == null)
                        continue;
                    if(tag.equals("errcode"))
                    {
                        int count;
                        if((count = xmlHandler.getAttributeCount()) > 0)
                        {
                            for(int k = 0; k < count; k++)
                            {
                                if(xmlHandler.getAttributeName(k).toLowerCase().equals("val"))
                                    xmlHandler.getAttributeValue(k);
                            }

                        }
                        continue;
                    }
                    if(tag.equals("item"))
                    {
                        int count;
                        PlaylistItem item = new PlaylistItem();
                        // A tag with no attributes is skipped. One whose attributes all have other
                        // names is still added, with the empty name and url set by the
                        // PlaylistItem constructor.
                        if((count = xmlHandler.getAttributeCount()) > 0)
                        {
                            for(int k = 0; k < count; k++)
                            {
                                String attribute;
                                // If an attribute repeats, the later value overwrites the earlier
                                // one.
                                if((attribute = xmlHandler.getAttributeName(k).toLowerCase()).equals("name"))
                                    item.setName(xmlHandler.getAttributeValue(k));
                                else
                                if(attribute.equals("url"))
                                    item.setUrl(xmlHandler.getAttributeValue(k));
                            }

                            itemList.items.addElement(item);
                        }
                    }
                    continue;
                }
            } while(true);
        }
        catch(ParseException e)
        {
            // Items added before the failure stay in the list.
            return;
        }
        catch(IOException e)
        {
            return;
        }
    }

    public final PlaylistItemList getItemList()
    {
        return itemList;
    }

    private XmlParser xmlHandler;
    private PlaylistItemList itemList;
}
