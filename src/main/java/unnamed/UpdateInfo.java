package unnamed;

import java.util.Vector;

/**
 * Numeric fields are kept as text and parsed only when read.
 */
public final class UpdateInfo {
   private String errCodeText;
   private Vector itemList = new Vector(0, 1);
   private String valueText;
   private String descText;
   private String urlText;

   /**
    * valueText and urlText are kept across clear(), so values from an earlier parse can remain.
    */
   public final void clear() {
      this.errCodeText = null;
      this.descText = null;
      this.itemList.removeAllElements();
   }

   public final void setErrCode(String errCode) {
      this.errCodeText = errCode;
   }

   public final void addItem(String url, String md5) {
      this.itemList.addElement(new UpdateItem(url, md5));
   }

   public final void setValueText(String value) {
      this.valueText = value;
   }

   public final void setDescText(String desc) {
      this.descText = desc;
   }

   public final void setUrlText(String url) {
      this.urlText = url;
   }

   public final int getErrCode() {
      // Null or empty gives 0; any other text that is not an integer throws NumberFormatException.
      return this.errCodeText != null && !this.errCodeText.equals("") ? Integer.parseInt(this.errCodeText) : 0;
   }

   public final int getItemCount() {
      return this.itemList.size();
   }

   public final UpdateItem getItem(int index) {
      return index >= 0 && index < this.itemList.size() ? (UpdateItem)this.itemList.elementAt(index) : null;
   }

   public final int getValue() {
      // Follows the same rule as getErrCode.
      return this.valueText != null && !this.valueText.equals("") ? Integer.parseInt(this.valueText) : 0;
   }

   public final String getDescText() {
      return this.descText;
   }

   public final String getUrlText() {
      return this.urlText;
   }
}
