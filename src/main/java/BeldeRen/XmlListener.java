/*
 * Callbacks for the raw XML writer's events; the shown XmlRawWriter calls only writeCodeEnd, from
 * its onError.
 */
package BeldeRen;

/** The events of the raw XML writer (an HTTP-family component), received by ForwardingWriter. */
public interface XmlListener {
   void writeCode(int version, String path);
   void writeNamed(String version, int index, String path);
   void writeCodeStart(int length, String name);
   void writeIndex(int index);
   /**
    * XmlRawWriter.onError sends its error code as version and its description as path.
    */
   void writeCodeEnd(int version, String path);
   void writePair(String name, String value);
   void writeTriple(int size, String name, String value);
   void writeFlags(String name, boolean[] flags);
   void writeEntry(String text, String path, String version, String revision, String driver, boolean skip);
   void writeBytes(byte[] bytes, String prefix, String contain, String cseq, boolean overwrite);
   void writeText(String defaults);
   void writeCount(int size);
   void writeMarked(String text, int size, String remark);
   void writeBlob(int limit, long length, int delta, byte[] values);
}
