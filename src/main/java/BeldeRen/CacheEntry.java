package BeldeRen;

import java.util.Vector;

/** One file's cached messages in a FileCache, with the file's modification time when they were put (0: no file). */
class CacheEntry {
   String fileName;
   long lastModified;
   Vector<Message> data;
}
