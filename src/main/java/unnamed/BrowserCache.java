/*
 * Serves two roles. An instance is a named list of MenuNode items that marks each added node and
 * its sub-items as belonging to it. The static methods keep a file cache of pages under rootDir
 * plus "KuGou/browser/" and of pictures under its "pic/" subfolder. Each file is named by
 * Md5Hasher.hash of its URL, so one URL always maps to one file. The readers load the whole file
 * into memory and return null when it is missing or unreadable.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class BrowserCache {
   private String name;
   private Vector items;
   protected boolean dirty = false;

   public BrowserCache(String name) {
      this.name = name;
      this.items = new Vector();
   }

   /**
    * Both the sub-items and the item get this list as parent, but only the item is appended. The
    * sub-items stay reachable through item.getItemList(), which must not return null.
    */
   public final void addItem(MenuNode item) {
      Vector subItems = item.getItemList();

      for(int i = 0; i < subItems.size(); ++i) {
         ((MenuNode)subItems.elementAt(i)).setParentList(this);
      }

      item.setParentList(this);
      this.items.addElement(item);
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Out-of-range indexes such as -1 or getCount() give null instead of throwing.
    */
   public final MenuNode getItem(int index) {
      return index >= 0 && index < this.items.size() ? (MenuNode)this.items.elementAt(index) : null;
   }

   /**
    * Returns the internal Vector itself, so changes made by the caller change this list.
    */
   public final Vector getItems() {
      return this.items;
   }

   public final int getCount() {
      return this.items.size();
   }

   /**
    * Leaves name and items null, so on such an instance addItem, getItem and getCount throw
    * NullPointerException and getItems returns null.
    */
   public BrowserCache() {
   }

   public static boolean exists(String url) {
      Md5Hasher hasher = new Md5Hasher();
      String path = AppConfig.rootDir + "KuGou/browser/" + hasher.hash(url);
      return FileStore.exists(path);
   }

   public static boolean picExists(String url) {
      Md5Hasher hasher = new Md5Hasher();
      String path = AppConfig.rootDir + "KuGou/browser/pic/" + hasher.hash(url);
      return FileStore.exists(path);
   }

   /**
    * Writes only when no cached file exists, so an existing entry is never replaced; delete it
    * first to store new content.
    */
   public static void save(String url, byte[] data) {
      Md5Hasher hasher = new Md5Hasher();
      String path = AppConfig.rootDir + "KuGou/browser/" + hasher.hash(url);
      if (!exists(url)) {
         FileStore.write(path, data);
      }

   }

   public static void delete(String url) {
      Md5Hasher hasher = new Md5Hasher();
      String path = AppConfig.rootDir + "KuGou/browser/" + hasher.hash(url);
      FileStore.delete(path);
   }

   public static InputStreamReader openReader(String url) {
      Md5Hasher hasher = new Md5Hasher();
      String path = AppConfig.rootDir + "KuGou/browser/" + hasher.hash(url);
      InputStreamReader reader = null;
      InputStream stream = null;
      Connection connection = null;

      try {
         FileConnection fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
         connection = fileConnection;
         stream = fileConnection.openInputStream();
         byte[] data = SpriteDrawer.readAll(stream);
         reader = TextUtil.openReader(data, null);
         // On success the stream and connection are closed and set to null, so the finally block
         // skips them. After an exception the finally block closes whatever was opened, and reader
         // stays null.
         stream.close();
         connection.close();
         connection = null;
         stream = null;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }

            if (connection != null) {
               connection.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return reader;
   }

   /**
    * Follows the same pattern as openReader, but reads from the pic folder and returns the raw
    * bytes, or null on failure.
    */
   public static byte[] loadPic(String url) {
      Md5Hasher hasher = new Md5Hasher();
      String path = AppConfig.rootDir + "KuGou/browser/pic/" + hasher.hash(url);
      InputStream stream = null;
      Connection connection = null;
      byte[] data = null;

      try {
         FileConnection fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
         connection = fileConnection;
         stream = fileConnection.openInputStream();
         data = SpriteDrawer.readAll(stream);
         stream.close();
         connection.close();
         connection = null;
         stream = null;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }

            if (connection != null) {
               connection.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return data;
   }
}
