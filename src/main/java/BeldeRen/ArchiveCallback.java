package BeldeRen;

/** What an archive component asks of its owner: a password, and the data of progress events. */
public interface ArchiveCallback
{
	void onPasswordRequired( int index, String[] password );

	void onProgress( byte[] data, String name );
}
