package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for lyric service responses. Extracts fields (code, message, url, type, idUser, link)
 * from XML returned by the lyric service.
 */
public final class LyricResponseParser {

    /** Internal XML parser */
    private XmlParser xmlReader;
    /** Reusable container for parsed fields */
    private LyricInfo result;

    /**
     * Constructs the parser and initializes internal objects.
     */
    public LyricResponseParser() {
        xmlReader = new XmlParser();
        result = new LyricInfo();
	}

    /**
     * Parses the supplied input stream and populates the internal {@link LyricInfo} instance.
     *
     * @param input XML input stream from the lyric service
     */
    public final void parse(InputStream input) {

		// If any of these is null, the method returns before clearing, so result keeps the
		// previous reply's fields.
		if (xmlReader == null || result == null || input == null) {
			return;
        }

        // Clearing stops every field carrying over from the previous reply.
        result.clear();

		// A parse or I/O error ends parsing silently. Fields read before the error stay in result.
		try {

            xmlReader.setInput(input, null);

            // 1 marks the end of the document
			while (xmlReader.next() != 1) {

				// Only start tags (event 2) are examined, and every other event is skipped.
				switch (xmlReader.getEventType()) {

					// start tag
					case 2:
						
						String tagName;

                        // Tag names are lowercased, so "ErrCode" and "errcode" match alike.
                        if ((tagName = xmlReader.getName().toLowerCase()) == null) {
                            continue;
                        }

                        // <errcode> tag parsing
                        if (tagName.equals("errcode")) {

                            int attrCount;

							if ((attrCount = xmlReader.getAttributeCount()) > 0) {

                                String attrName;

								for (int i = 0; i < attrCount; i++) {

                                    // Attribute names are matched without regard to case. If an
                                    // attribute is repeated, the later value wins.
                                    if ((attrName = xmlReader.getAttributeName(i).toLowerCase())
											.equals("val")) {
                                        result.setCode(xmlReader.getAttributeValue(i));

                                    } else if (attrName.equals("desc")) {
                                        result.setMessage(xmlReader.getAttributeValue(i));

                                    }
                                }
                            }
                            continue;
                        }

                        // <imgsinger> tag: attribute values are read but not kept
                        if (tagName.equals("imgsinger")) {

                            int attrCount;

							if ((attrCount = xmlReader.getAttributeCount()) > 0) {

                                String attrName;

								for (int i = 0; i < attrCount; i++) {

                                    if ((attrName = xmlReader.getAttributeName(i).toLowerCase())
											.equals("singer")) {
                                        xmlReader.getAttributeValue(i);

                                    } else if (attrName.equals("song")) {
                                        xmlReader.getAttributeValue(i);

                                    }
                                }
                            }
                            continue;
                        }

                        // <krc> tag (URL retrieval)
                        if (tagName.equals("krc")) {

                            int attrCount;

							if ((attrCount = xmlReader.getAttributeCount()) > 0) {

                                String attrName;

								for (int i = 0; i < attrCount; i++) {

                                    if ((attrName = xmlReader.getAttributeName(i).toLowerCase())
											.equals("url")) {
                                        result.setUrl(xmlReader.getAttributeValue(i));

                                    }
                                }
                            }
                            continue;
                        }

                        // <update> tag parsing
                        if (tagName.equals("update")) {

                            int attrCount;

							if ((attrCount = xmlReader.getAttributeCount()) > 0) {

                                String attrName;

								for (int i = 0; i < attrCount; i++) {

                                    if ((attrName = xmlReader.getAttributeName(i).toLowerCase())
											.equals("val")) {
                                        result.setType(xmlReader.getAttributeValue(i));

                                    } else if (attrName.equals("url")) {
                                        result.setLink(xmlReader.getAttributeValue(i));

                                    }
                                }
                            }
                            continue;
                        }

                        // <iduser> tag parsing
                        if (tagName.equals("iduser")) {

                            int attrCount;

							if ((attrCount = xmlReader.getAttributeCount()) > 0) {

                                String attrName;

								for (int i = 0; i < attrCount; i++) {

                                    if ((attrName = xmlReader.getAttributeName(i).toLowerCase())
											.equals("val")) {
                                        result.setIdUser(xmlReader.getAttributeValue(i));

                                    }
                                }
                            }
                            continue;
                        }

                        // An unrecognised tag leaves the switch, and the loop moves on to the next
                        // event.
                        break;

					default:
						continue;
				}

			}

		} catch (ParseException e) {
        } catch (IOException e) {
        }

	}

    /**
     * Accessor for the populated lyric metadata object.
     *
     * @return Parsed result from the lyric service XML
     */
    public final LyricInfo getResult() {
        // The same LyricInfo instance is returned every time and is overwritten by the next parse,
        // so callers must read it before parsing again.
        return result;
    }

}
