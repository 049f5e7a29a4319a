package BeldeRen;

/** The receiver of a ProgressEventWriter's progress events: the data written, with the target's name. */
public interface ProgressSource extends ArchiveCallback {
}
