/*
 * Holds the result of one UpdateParser run: the error code and type, kept as text and converted on
 * read, plus a link, a user id and a list of UpdateItem url/md5 pairs.
 */
package unnamed;

import java.util.Vector;

public final class UpdateInfo {
   private String errCodeText;
   private Vector itemList = new Vector(0, 1);
   private String typeText;
   private String link;
   private String idUser;

   /**
    * typeText and idUser are kept across clear(), so values from an earlier parse can remain.
    */
   public final void clear() {
      this.errCodeText = null;
      this.link = null;
      this.itemList.removeAllElements();
   }

   public final void setErrCode(String errCode) {
      this.errCodeText = errCode;
   }

   public final void addItem(String url, String md5) {
      this.itemList.addElement(new UpdateItem(url, md5));
   }

   public final void setTypeText(String value) {
      this.typeText = value;
   }

   public final void setLink(String link) {
      this.link = link;
   }

   public final void setIdUser(String idUser) {
      this.idUser = idUser;
   }

   /**
    * Null or empty text gives 0, "12" gives 12, and non-numeric text makes Integer.parseInt throw
    * NumberFormatException; getType follows the same rule.
    */
   public final int getErrCode() {
      return this.errCodeText != null && !this.errCodeText.equals("") ? Integer.parseInt(this.errCodeText) : 0;
   }

   public final int getItemCount() {
      return this.itemList.size();
   }

   /**
    * Any index outside 0 to getItemCount() - 1 returns null.
    */
   public final UpdateItem getItem(int index) {
      return index >= 0 && index < this.itemList.size() ? (UpdateItem)this.itemList.elementAt(index) : null;
   }

   public final int getType() {
      return this.typeText != null && !this.typeText.equals("") ? Integer.parseInt(this.typeText) : 0;
   }

   public final String getLink() {
      return this.link;
   }

   public final String getIdUser() {
      return this.idUser;
   }
}
