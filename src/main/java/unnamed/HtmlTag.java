package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

// html tag
public final class HtmlTag {
    private String name = "";
    private Hashtable attributes = null;
    private int state = 0;

    public HtmlTag() {
    }

    /**
     * Splits "<...>" text into a name, an open/close/self-closed state and attributes. Text not
     * wrapped in angle brackets is kept whole as the name with state 0. Empty input or "<>"
     * throws.
     */
    public HtmlTag(String tag) {
        this();

        // not a tag
        if (tag.charAt(0) != '<' ||
                tag.charAt(tag.length() - 1) != '>') {
            name = tag;
            return;
        }

        // get content of the tag
        tag = tag.substring(1, tag.length() - 1);
        // is this tag is a closing tag?
        if (tag.charAt(0) == '/') {
            tag = tag.substring(1).trim();
            state = 2;
        }
        // if end with "/", it's a 'self-closed' tag
        else if (tag.charAt(tag.length() - 1) == '/') {
            tag = tag.substring(0, tag.length() - 1).trim();
            state = 3;
        }
        // else, it's a opening tag
        else {
            tag = tag.trim();
            state = 1;
        }

        // parsing attributes
        {
            int idx = tag.indexOf(' ');
            if (idx < 0) {
                // tag has no attribute; lower-cased as below
                name = tag.toLowerCase();
                return;
            }

            attributes = new Hashtable();
            String key, value, str;

            // get attributes
            key = value = str = null;
            int beg = 0, end = 0;
            int i;
            str = tag.substring(idx + 1).trim();
            // name part
            while ((i = str.indexOf('=')) >= 0) {
                key = str.substring(0, i).trim();

                // value part
                String rest = str.substring(i + 1).trim();
                // A quoted value runs to the matching quote; an unquoted value runs to the next
                // space. An unmatched quote makes end -1, and substring then throws.
                if (rest.charAt(0) == '"') {
                    end = rest.indexOf('"', 1);
                    value = rest.substring(1, end);
                } else if (rest.charAt(0) == '\'') {
                    end = rest.indexOf('\'', 1);
                    value = rest.substring(1, end);
                } else {
                    end = rest.indexOf(' ');
                    if (end == -1) {
                        end = rest.length();
                    }
                    value = rest.substring(0, end);
                }

                // Skips the closing quote or space. Example: rest = "'x' b=2" gives "b=2".
                str = end < rest.length() ? rest.substring(end + 1).trim() : "";
                // Add (name, value) pair into hashtable
                attributes.put(key, value);
            }
            // Text after the last '=' with no '=' of its own is dropped, so bare attributes like
            // "checked" are lost.
            name = tag.substring(0, idx).trim().toLowerCase();
        }
    }

    public final String getName() {
        return name;
    }

    // Get attribute value <key>
    public final String getAttribute(String key) {
        if (attributes == null) {
            return null;
        }
        Object oValue = attributes.get(key);
        if (oValue == null) {
            return null;
        } else {
            return (String) oValue;
        }
    }

    // Get state of the tag: 0 not a tag, 1 opening, 2 closing, 3 self-closed
    public final int getState() {
        return state;
    }

    public final String toString() {
        StringBuffer ss = new StringBuffer();
        ss.append("Tag name=<" + name + "> state = " + state);

        if (attributes != null) {
            Enumeration keys;
            String key;
            keys = null;
            key = null;
            for (keys = attributes.keys(); keys.hasMoreElements();
                 ss.append("\n\t" + key + "=[" + attributes.get(key) + "]")) {
                key = (String) keys.nextElement();
            }

        }
        return ss.toString();
    }


    // replace HTML entities with real char.
    // such as: &lt => <, &gt => >, &quot => ", ...
    public static String decodeEntities(String text) {

        // remove $ chars
        {
            int i = 0;
            do {
                i = text.indexOf("$");
                if (i < 0) {
                    break;
                }
                text = text.substring(0, i) + text.substring(i + 1);
            } while (true);
        }

        StringBuffer temp = new StringBuffer("");
        StringBuffer entity = new StringBuffer("");

        int len = text.length();
        int i = 0;
        char c;

        int state = 0;

        while (i < len) {
            c = text.charAt(i++);

            if (state == 1) {
                // handling entity
                entity.append(c);

                if (c == ';') {
                    String entityString = entity.toString();
                    // hex entity
                    if (entityString.startsWith("&#x")) {
                        entityString = TextUtil.hexEntityToDecimal(entityString);
                    }
                    // output the printable char
                    temp.append(TextUtil.decodeEntity(entityString));
                    state = 0;
                }
            } else {
                // handling normal text
                if (c == '&') {
                    state = 1;
                    // begin an entity
                    entity = new StringBuffer();
                    entity.append(c);

                } else {
                    temp.append(c);
                }
            }
        }
        // an '&' that no ';' follows is plain text
        if (state == 1) {
            temp.append(entity.toString());
        }

        return temp.toString();
    }
}
