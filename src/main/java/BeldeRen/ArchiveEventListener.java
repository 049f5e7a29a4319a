package BeldeRen;

/** Receives the archive events an EventForwarder2 forwards. */
public interface ArchiveEventListener extends ArchiveEventSink
{
}
