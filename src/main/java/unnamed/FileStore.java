package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File operations over JSR-75 on plain paths ("e:/KuGou/x", no "file:///"; folders end in '/').
 * None throws: IOException and SecurityException give false, null or an empty list.
 */
public final class FileStore {

    private static FileConnection open(String path, int mode) throws IOException {
        return (FileConnection)Connector.open(new StringBuffer("file:///").append(path).toString(), mode);
    }

    /** Files and folders alike. */
    public static boolean exists(String path) {
        try {
            FileConnection fc = open(path, Connector.READ);
            boolean found = fc.exists();
            fc.close();
            return found;
        }
        catch (IOException e) {
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
    }

    /** Makes the folder and any missing parent below the root. */
    public static boolean ensureDirectory(String dir) {
        // The trailing slash is added so that the loop also makes the last level.
        if (!dir.endsWith("/")) {
            dir = new StringBuffer(dir).append('/').toString();
        }
        try {
            // the root ("e:/") is not made; every later level is
            for (int i = dir.indexOf('/') + 1; i < dir.length(); i = dir.indexOf('/', i) + 1) {
                FileConnection fc = open(dir.substring(0, dir.indexOf('/', i) + 1), Connector.READ_WRITE);
                if (!fc.exists()) {
                    fc.mkdir();
                }
                fc.close();
            }
            return true;
        }
        catch (IOException e) {
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
    }

    /** Creates an empty file (and its folders) unless it exists. */
    public static boolean createFile(String path) {
        try {
            int slash = path.lastIndexOf('/');
            // A path with no slash, or one only at index 0, makes no folders.
            if (slash > 0 && !ensureDirectory(path.substring(0, slash + 1))) {
                return false;
            }
            FileConnection fc = open(path, Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.create();
            }
            fc.close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        try {
            FileConnection fc = open(path, Connector.READ_WRITE);
            boolean found = fc.exists();
            if (found) {
                fc.delete();
            }
            fc.close();
            // This is false also when the file was not there; nothing is deleted then.
            return found;
        }
        catch (IOException e) {
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Full paths of the entries of dir whose names end with one of suffixes (case-sensitive; null
     * = any). Mode 1 lists plain files only. A missing folder gives an empty array.
     */
    public final String[] list(String dir, String[] suffixes, int mode) {
        Vector found = new Vector();
        try {
            FileConnection fc = open(dir, Connector.READ);
            if (fc.exists()) {
                Enumeration e = fc.list();
                while (e.hasMoreElements()) {
                    String name = (String)e.nextElement();
                    // list() gives folder names ending in '/', which is how mode 1 skips them.
                    if (mode == 1 && name.endsWith("/")) {
                        continue;
                    }
                    // With null suffixes the condition is always true, so the break after the
                    // first add is what ends the loop.
                    for (int i = 0; suffixes == null || i < suffixes.length; ++i) {
                        if (suffixes == null || name.endsWith(suffixes[i])) {
                            // dir is joined as given and must end in '/' for the result to be a
                            // valid path.
                            found.addElement(new StringBuffer(dir).append(name).toString());
                            break;
                        }
                    }
                }
            }
            fc.close();
        }
        catch (IOException e) {
        }
        catch (SecurityException e) {
        }
        String[] paths = new String[found.size()];
        found.copyInto(paths);
        return paths;
    }

    /** Renames path, in its folder, to newBase + "." + ext. */
    public static boolean rename(String path, String newBase, String ext) {
        try {
            FileConnection fc = open(path, Connector.READ_WRITE);
            // An invalid new name raises IllegalArgumentException, which also gives false.
            fc.rename(new StringBuffer(newBase).append('.').append(ext).toString());
            fc.close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Opens a file for reading; sizeOut[0] (when given) gets its size. The connection is closed
     * here and stays open until the stream is closed. Null when missing or unreadable.
     */
    public static InputStream openInput(String path, int[] sizeOut) {
        try {
            FileConnection fc = open(path, Connector.READ);
            if (!fc.exists() || fc.isDirectory()) {
                fc.close();
                return null;
            }
            if (sizeOut != null) {
                sizeOut[0] = (int)fc.fileSize();
            }
            InputStream in = fc.openInputStream();
            // Closing fc leaves the stream open; the caller must close the returned stream.
            fc.close();
            return in;
        }
        catch (IOException e) {
            return null;
        }
        catch (SecurityException e) {
            return null;
        }
    }

    public static boolean setHidden(String path, boolean hidden) {
        try {
            FileConnection fc = open(path, Connector.READ_WRITE);
            fc.setHidden(hidden);
            fc.close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
    }

    /** name, or name(1), name(2), ... : the first base name with no file dir + base + "." + ext. */
    public static String availableName(String dir, String name, String ext) {
        String base = name;
        // Example: with song.mp3 and song(1).mp3 present, name "song" gives "song(2)".
        for (int i = 1; exists(new StringBuffer(dir).append(base).append('.').append(ext).toString()); ++i) {
            base = new StringBuffer(name).append('(').append(i).append(')').toString();
        }
        return base;
    }

    /** Replaces the file's content with data, creating it and its folders when missing. */
    public static boolean write(String path, byte[] data) {
        // createFile also makes the missing folders. When it fails, nothing is written.
        if (!createFile(path)) {
            return false;
        }
        try {
            FileConnection fc = open(path, Connector.READ_WRITE);
            // Truncating first keeps a shorter write from leaving old bytes at the end.
            fc.truncate(0L);
            OutputStream out = fc.openOutputStream();
            out.write(data);
            out.close();
            fc.close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
    }
}
