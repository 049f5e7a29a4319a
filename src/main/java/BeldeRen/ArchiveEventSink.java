/*
 * Lists the callbacks an archive component raises while it reads, writes, extracts or copies
 * entries. Every method returns void, so a handler passes values back only through the array
 * parameters (retcode, cancel, password, response, encodedData and the like). It does this by
 * storing into their elements, which the caller reads after the call returns.
 */
package BeldeRen;

/** The events of an archive component. */
public interface ArchiveEventSink
{
	void onError( String archiveName, String message, String details, String[] response );
	void onArchiveOverwrite( String archiveName );
	void onDiskChange( String diskInfo, int diskNumber, boolean[] cancel );
	void onTargetExists( String fileName, String archiveName, String targetName, boolean isAlias, int[] retcode, String[] encodedData );
	void onEntryExists( String fileName, String archiveName, boolean isAlias, int[] retcode, String[] encodedData );
	void onEntryConflict( String fileName, String archiveName, String targetName, boolean isAlias, String[] packedData, String[] names, int[] retcode, String[] encodedData );
	void onFileExists( String fileName, String fullArcName, boolean isAlias, int[] retcode, String[] encodedData );
	void onArchiveFinished( String lastDiskInfo );
	void onTempFile( String archivePath, String pcName, int options, int focusIndex, String currentFile );
	void onEntryMessage( String fileName, int index, String message );
	void onFolderExists( String fName, String fullArcName, boolean isAlias, int[] retcode, String[] encodedData );
	/**
	 * fileLength and echoPassword are inputs; password, retcode and encodedData are the slots for
	 * the handler's answers.
	 */
	void onPasswordRequired( String fileName, String archiveName, long fileLength, boolean echoPassword, String[] password, int[] retcode, String[] encodedData );
	void onFileExtracted( String entryName, String destFile, boolean isAlias, String[] packedData, int[] retcode, String[] encodedData );
	void onFileAdded( String srcFileName, String destFileName, boolean isAlias, String[] packedData, int[] retcode, String[] encodedData );
	void onRenameTarget( String fileName, String archiveName, String targetName, boolean isAlias, int[] retcode, String[] encodedData );
	void onCopyRequest( String archivePath, String currentFileName, long currentFileLength, boolean spanMultipleDisks, boolean deleteAfterCopying, boolean enumerateContents, String[] createPrompt, int[] packedData, String[] password );
	void onEntryNote( String archivePath, int index, String refSpec, String commentData );
	void onFileCopied( String entryName, int index, String refSpec );
	void onDataReceived( String name, byte[] data, String type, String source, String target, boolean[] cancel );
	void onPathResolve( String path, String archiveName, String fileName, int[] retcode, String[] names, String[] values, String[] encodedData );
	void onComment( String archivePath, String comment );
	void onCommentCodePage( String archivePath, String comment, int codePage );
	void onCommentData( String archivePath, String comment, int codePage, long commentIndex, byte[] encodedData );
	void onEntryExtracting( String entryName, String relOrFullPathArchivePath, int currentIndex, String currentFile, String extractingFile, String[] packedData, String[] encodedData, boolean[] retcode );
}
