package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a 128-byte ID3v1 tag at the end of the file, overwriting the existing tag when the song
 * has one.
 */
public final class Id3Writer {

    public static boolean writeTag(Song song, String targetEncoding) {
            if (song.getFileName() == null)
                return false;

            try {
                FileConnection conn = (FileConnection) Connector.open(SpriteDrawer.toFileUrl(song.getPath()));
                if (!conn.exists()) {
                    conn.close();
                    return false;
                }

                // Uses the cached file size when it is known; otherwise reads it from the file and
                // stores it on the song.
                long offset = song.getFileSize();
                if (offset <= 0) {
                    offset = conn.fileSize();
                    song.setFileSize(offset);
                }

                if (song.hasTag()) {
                    // An existing tag occupies the last 128 bytes, so writing starts there to
                    // overwrite it in place.
                    offset -= 128;
                }

                if (offset < 0) {
                    conn.close();
                    return false;
                }

                OutputStream os = conn.openOutputStream(offset);
                // The stream was opened before this close and is still used for the write below.
                conn.close();

                // Write tag
                byte[] tag = new byte[128];
                // the leading number of a track such as "3/12"; a track without one is left out
                String track = song.getTrack() == null ? null : TagReader.digits(song.getTrack(), 0);

                // Check if this is a GB2312 target encoding
                // If so use the gb2312 table
                if (targetEncoding.toLowerCase().equals("gb2312")  && !AppConfig.unicodeSupported) {
                        ResourceReader reader = new ResourceReader("/gb2312.dat");
                        byte[] buffer = reader.encode("TAG");
                        System.arraycopy(buffer, 0, tag, 0, buffer.length);

                        // Title
                        if (song.getTitle() != null) {
                            buffer = reader.encode(song.getTitle());
                            // Field offsets: title 3, artist 33, album 63 (30 bytes each), year 93
                            // (4 bytes), comment 97. An encoded value longer than its field is cut
                            // at the field's end.
                            System.arraycopy(buffer, 0, tag, 3, Math.min(buffer.length, 30));
                        }
                        // Artist
                        if (song.getArtist() != null) {
                            buffer = reader.encode(song.getArtist());
                            System.arraycopy(buffer, 0, tag, 33, Math.min(buffer.length, 30));
                        }
                        // Album
                        if (song.getAlbum() != null) {
                            buffer = reader.encode(song.getAlbum());
                            System.arraycopy(buffer, 0, tag, 63, Math.min(buffer.length, 30));
                        }
                        // Year
                        if (song.getYear() != null) {
                            buffer = reader.encode(song.getYear());
                            System.arraycopy(buffer, 0, tag, 93, Math.min(buffer.length, 4));
                        }
                        // Comment; with a track number, bytes 125 and 126
                        // hold it (ID3v1.1)
                        if (track == null) {
                            if (song.getComment() != null) {
                                buffer = reader.encode(song.getComment());
                                System.arraycopy(buffer, 0, tag, 97, Math.min(buffer.length, 30));
                            }
                        } else {
                            if (song.getComment() != null) {
                                buffer = reader.encode(song.getComment());
                                System.arraycopy(buffer, 0, tag, 97, Math.min(buffer.length, 30));
                            }
                            // With a track number, byte 125 is zero and byte 126 holds the track
                            // number. A comment longer than 28 bytes is therefore cut off by these
                            // bytes.
                            tag[125] = 0;
                            tag[126] = (byte) Integer.parseInt(track);
                        }

                        reader.close();
                }
                else {
                    // Write the "TAG" string
                    byte[] buffer = "TAG".getBytes(targetEncoding);
                    System.arraycopy(buffer, 0, tag, 0, buffer.length);
                    // Title
                    if (song.getTitle() != null) {
                        buffer = song.getTitle().getBytes(targetEncoding);
                        System.arraycopy(buffer, 0, tag, 3, Math.min(buffer.length, 30));
                    }
                    // Artist
                    if (song.getArtist() != null) {
                        buffer = song.getArtist().getBytes(targetEncoding);
                        System.arraycopy(buffer, 0, tag, 33, Math.min(buffer.length, 30));
                    }
                    // Album
                    if (song.getAlbum() != null) {
                        buffer = song.getAlbum().getBytes(targetEncoding);
                        System.arraycopy(buffer, 0, tag, 63, Math.min(buffer.length, 30));
                    }
                    // Year
                    if (song.getYear() != null) {
                        buffer = song.getYear().getBytes(targetEncoding);
                        System.arraycopy(buffer, 0, tag, 93, Math.min(buffer.length, 4));
                    }
                    // Comment; with a track number, bytes 125 and 126
                    // hold it (ID3v1.1)
                    if (track == null) {
                        if (song.getComment() != null) {
                            buffer = song.getComment().getBytes(targetEncoding);
                            System.arraycopy(buffer, 0, tag, 97, Math.min(buffer.length, 30));
                        }
                    } else {
                        if (song.getComment() != null) {
                            buffer = song.getComment().getBytes(targetEncoding);
                            System.arraycopy(buffer, 0, tag, 97, Math.min(buffer.length, 30));
                        }
                        tag[125] = 0;
                        tag[126] = (byte) Integer.parseInt(track);
                    }
                }

                // genre byte, 0xff if the genre is missing or not in the list
                tag[127] = (byte) 0xFF;
                if (song.getGenre() != null) {
                    // An unknown genre stays -1, which is written as the byte 0xff.
                    int index = -1;
                    // find genre index
                    for (int i = Genres.names.length - 1; i >= 0; i--) {
                        if (Genres.names[i].equals(song.getGenre())) {
                            index = i;
                            break;
                        }
                    }
                    tag[127] = (byte) index;
                }

                os.write(tag);
                os.flush();
                os.close();
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
                return false;
            }
            catch (SecurityException securityex) {
                return false;
            }

            return true;
    }
}
