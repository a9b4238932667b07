/*
 * Holds the directive, port and message strings that ResponseParser2 fills from XML. The
 * no-argument constructor sets all three to empty strings through clear. The two-argument
 * constructor leaves message null until setMessage is called.
 */
package unnamed;

public final class Response
{

    public Response()
    {
        clear();
    }

    public Response(String directive, String port)
    {
        this.directive = directive;
        this.port = port;
    }

    public final void clear()
    {
        directive = "";
        port = "";
        message = "";
    }

    public final String getDirective()
    {
        return directive;
    }

    public final void setDirective(String s)
    {
        directive = s;
    }

    public final String getPort()
    {
        return port;
    }

    public final void setPort(String s)
    {
        port = s;
    }

    public final String getMessage()
    {
        return message;
    }

    public final void setMessage(String s)
    {
        message = s;
    }

    private String directive;
    private String port;
    private String message;
}
