/*
 * Reads an XML stream into one reusable Response. parse clears it, then walks parser events until
 * type 1, copying the text of directive, port and message start tags, matched case-insensitively,
 * into the matching fields. getResponse returns the same object each time, so its values change
 * with every parse. A parse or I/O error stops the walk silently and keeps the fields set before
 * the failure.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResponseParser2
{

    public ResponseParser2()
    {
        xmlHandler = new XmlParser();
        response = new Response();
    }

    public final void parse(InputStream in)
    {
        if(xmlHandler == null || response == null || in == null)
            return;
        // Clearing first means a tag missing from this stream yields an empty string, not the
        // previous parse's value.
        response.clear();
        try
        {
            xmlHandler.setInput(in, null);
            do
            {
                if(xmlHandler.getEventType() == 1)
                    break;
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
                            String value = null;
                            for(int j = 0; j < count; j++)
                            {
                                if(xmlHandler.getAttributeName(j).toLowerCase().equals("val"))
                                    Integer.parseInt(xmlHandler.getAttributeValue(j));
                            }

                        }
                        continue;
                    }
                    if(tag.equals("directive"))
                        response.setDirective(xmlHandler.getText());
                    else
                    if(tag.equals("port"))
                        response.setPort(xmlHandler.getText());
                    else
                    if(tag.equals("message"))
                        response.setMessage(xmlHandler.getText());
                    continue;
                }
            } while(true);
        }
        catch(ParseException e)
        {
            return;
        }
        catch(IOException e)
        {
            return;
        }
    }

    public final Response getResponse()
    {
        return response;
    }

    private XmlParser xmlHandler;
    private Response response;
}
