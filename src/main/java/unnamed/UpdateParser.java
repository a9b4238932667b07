/*
 * Parses an XML update response with XmlParser into a single reused UpdateInfo that getInfo
 * returns. parse clears that info, then calls next() until getEventType reports 1. It inspects
 * only events of type 2 whose lower-cased tag name is errcode, imgsubject, item, update or iduser.
 * Attribute names are also lower-cased, so matching ignores case. Values from errcode val, item
 * url and md5, update val and url, and iduser val are stored; other attributes are skipped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class UpdateParser {
   private XmlParser parser = new XmlParser();
   private UpdateInfo info = new UpdateInfo();

   public final void parse(InputStream inputStream) {
      // With a null stream nothing is cleared or parsed, so getInfo still returns the previous
      // result.
      if (this.parser != null && this.info != null && inputStream != null) {
         // Clearing first keeps items from an earlier call from piling up in the list.
         this.info.clear();

         try {
            this.parser.setInput(inputStream, null);

            // The end test reads the current event before each next(), so the loop stops right
            // after next() has returned 1.
            while(this.parser.getEventType() != 1) {
               switch (this.parser.next()) {
                  case 2:
                     String tag;
                     if ((tag = this.parser.getName().toLowerCase()) != null) {
                        String attrName;
                        if (tag.equals("errcode")) {
                           int count;
                           if ((count = this.parser.getAttributeCount()) > 0) {
                              for(int attrIndex = 0; attrIndex < count; ++attrIndex) {
                                 if ((attrName = this.parser.getAttributeName(attrIndex).toLowerCase()).equals("val")) {
                                    this.info.setErrCode(this.parser.getAttributeValue(attrIndex));
                                 } else if (attrName.equals("desc")) {
                                    // 读取但不保存
                                    this.parser.getAttributeValue(attrIndex);
                                 }
                              }
                           }
                        } else if (tag.equals("imgsubject")) {
                           int count;
                           if ((count = this.parser.getAttributeCount()) > 0) {
                              for(int attrIndex = 0; attrIndex < count; ++attrIndex) {
                                 if ((attrName = this.parser.getAttributeName(attrIndex).toLowerCase()).equals("name")) {
                                    // 读取但不保存
                                    this.parser.getAttributeValue(attrIndex);
                                 }
                              }
                           }
                        } else if (tag.equals("item")) {
                           int count;
                           // An item without attributes adds nothing. One with attributes but no
                           // url or md5 adds an entry with null for the missing value; for
                           // example, url="a" alone gives UpdateItem("a", null).
                           if ((count = this.parser.getAttributeCount()) > 0) {
                              String url = null;
                              String md5 = null;

                              // When an attribute repeats within one tag, the last value read
                              // wins.
                              for(int attrIndex = 0; attrIndex < count; ++attrIndex) {
                                 if ((attrName = this.parser.getAttributeName(attrIndex).toLowerCase()).equals("url")) {
                                    url = this.parser.getAttributeValue(attrIndex);
                                 } else if (attrName.equals("md5")) {
                                    md5 = this.parser.getAttributeValue(attrIndex);
                                 }
                              }

                              this.info.addItem(url, md5);
                           }
                        } else if (tag.equals("update")) {
                           int count;
                           if ((count = this.parser.getAttributeCount()) > 0) {
                              for(int attrIndex = 0; attrIndex < count; ++attrIndex) {
                                 if ((attrName = this.parser.getAttributeName(attrIndex).toLowerCase()).equals("val")) {
                                    this.info.setTypeText(this.parser.getAttributeValue(attrIndex));
                                 } else if (attrName.equals("url")) {
                                    // The update element's "url" attribute is stored as link,
                                    // not idUser.
                                    this.info.setLink(this.parser.getAttributeValue(attrIndex));
                                 }
                              }
                           }
                        } else {
                           int count;
                           // iduser is tested only after the other four tag names, and its
                           // attribute count is read only when the name matches.
                           if (tag.equals("iduser") && (count = this.parser.getAttributeCount()) > 0) {
                              for(int attrIndex = 0; attrIndex < count; ++attrIndex) {
                                 if ((attrName = this.parser.getAttributeName(attrIndex).toLowerCase()).equals("val")) {
                                    // The iduser "val" attribute is stored in idUser, so
                                    // getIdUser returns the user id.
                                    this.info.setIdUser(this.parser.getAttributeValue(attrIndex));
                                 }
                              }
                           }
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
         } catch (ParseException e) {
            // Parse and I/O errors end parsing quietly: whatever was stored before the error stays
            // in info, and getErrCode reads it as usual. Other exceptions propagate to the caller.
            return;
         } catch (IOException e) {
            return;
         }
      }
   }

   /**
    * Returns the same instance every time, so a later parse overwrites what earlier callers are
    * holding.
    */
   public final UpdateInfo getInfo() {
      return this.info;
   }
}
