/*
 * Holds a label, major and minor numbers, a timestamp and a payload; create replaces the default
 * timestamp with its argument and takes the label from ArchiveLabels for that timestamp, keeping
 * the other defaults.
 */
package BeldeRen;

class ArchiveInfo
{
    String label;
    int major;
    int minor;
    long timestamp;
    byte[] payload;
    
    ArchiveInfo() {
        this.label = "LZMA";
        this.major = 1;
        this.minor = 1;
        this.timestamp = 196865L;
        this.payload = BaseComponent.EMPTY_PAYLOAD;
    }
    
    public static ArchiveInfo create(final long timestamp) {
        final ArchiveInfo info = new ArchiveInfo();
        info.timestamp = timestamp;
        info.label = ArchiveLabels.labelFor(timestamp);
        return info;
    }
}
