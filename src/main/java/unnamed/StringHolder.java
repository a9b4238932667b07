/*
 * A mutable pair of strings, name and tag, that both start as empty strings rather than null; the
 * setters store null as given.
 */
package unnamed;

final class StringHolder {
   private String name;
   private String tag = "";

   public StringHolder() {
      this.name = "";
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final String getTag() {
      return this.tag;
   }

   public final void setTag(String tag) {
      this.tag = tag;
   }
}
