/*
 * Passes archive events to an optional ArchiveEventListener and evaluates expressions with a
 * ScriptEngine it owns. Every event method follows one rule: with no listener the call does
 * nothing. With a listener, all arguments are handed on unchanged, including the arrays used for
 * replies such as cancel, retcode and password, so values the listener writes into them reach the
 * original caller. The engine is created and configured once in the constructor and used only by
 * lookup.
 */
package BeldeRen;

/**
 * Forwards archive events to an optional listener and evaluates
 * expressions with its own engine.
 */
public class EventForwarder2 implements ArchiveEventSink
{
	/** Engine used to evaluate expressions. */
	private ScriptEngine engine = null;
	/** Receives the forwarded events; may be null. */
	private ArchiveEventListener listener = null;

	/**
	 * Constructor.
	 */
	public EventForwarder2()
	{
		// With no listener, events are dropped and only lookup does any work.
		this( null );
	}
	
	/**
	 * Constructor.
	 */
	public EventForwarder2( ArchiveEventListener listener )
	{
		// Delegates with a null context, which the main constructor replaces with this instance.
		this( listener, null );
	}

	/**
	 * Constructor.
	 */
	public EventForwarder2( ArchiveEventListener listener, Object cx )
	{
		this.listener = listener;
		try
		{
			// The forwarder is the engine's first argument, and it also serves as the context when
			// cx is null.
			engine = new ScriptEngine( this, cx == null ? this : cx );

			// initializing stays true while the configuration setters below run, and it is cleared
			// at the end of the constructor.
			engine.initializing = true;
			engine.setTracing( false );
			engine.setMode( 0 );
			engine.setVersion( 21 );
			engine.setThrowOnError( false );
			engine.setLanguage( 3 );
		}
		catch( EngineCheckedException e )
		{
		}
		// This line is reached even when a setter throws, because the catch swallows
		// EngineCheckedException; the setters after the failing one are then skipped.
		engine.initializing = false;
	}

	/**
	 * Evaluates an expression with the engine.
	 * 
	 * @param expr		The expression to evaluate.
	 * 
	 * @return String representation of the value.
	 */
	public String lookup( String expr )
	{
		try
		{
			// Evaluation errors are rethrown as the unchecked EngineException, so callers of
			// lookup need no throws clause.
			return engine.evaluate( expr );
		}
		catch( EngineCheckedException e )
		{
			throw new EngineException( e );
		}
	}

	@Override
	public void onError( String archiveName, String message, String details, String[] response )
	{
		// response is the caller's own array: the listener may fill it, and without a listener it
		// keeps what the caller put there.
		if( listener != null )
			listener.onError( archiveName, message, details, response );

	}

	@Override
	public void onArchiveOverwrite( String archiveName )
	{
		if( listener != null )
			listener.onArchiveOverwrite( archiveName );

	}

	@Override
	public void onDiskChange( String diskInfo, int diskNumber, boolean[] cancel )
	{
		// cancel is shared with the caller, so a listener that sets cancel[0] is seen there.
		if( listener != null )
			listener.onDiskChange( diskInfo, diskNumber, cancel );

	}

	@Override
	public void onTargetExists( String fileName, String archiveName, String targetName, boolean isAlias, int[] retcode, String[] encodedData )
	{
		if( listener != null )
			listener.onTargetExists( fileName, archiveName, targetName, isAlias, retcode, encodedData );

	}

	@Override
	public void onEntryExists( String fileName, String archiveName, boolean isAlias, int[] retcode, String[] encodedData )
	{
		if( listener != null )
			listener.onEntryExists( fileName, archiveName, isAlias, retcode, encodedData );

	}

	@Override
	public void onEntryConflict( String fileName, String archiveName, String targetName, boolean isAlias, String[] packedData, String[] names, int[] retcode, String[] encodedData )
	{
		// packedData, names, retcode and encodedData all pass through as the same arrays, so the
		// listener can answer through any of them.
		if( listener != null )
			listener.onEntryConflict( fileName, archiveName, targetName, isAlias, packedData, names, retcode, encodedData );

	}

	@Override
	public void onFileExists( String fileName, String fullArcName, boolean isAlias, int[] retcode, String[] encodedData )
	{
		if( listener != null )
			listener.onFileExists( fileName, fullArcName, isAlias, retcode, encodedData );

	}

	@Override
	public void onArchiveFinished( String lastDiskInfo )
	{
		if( listener != null )
			listener.onArchiveFinished( lastDiskInfo );

	}

	@Override
	public void onTempFile( String archivePath, String pcName, int options, int focusIndex, String currentFile )
	{
		if( listener != null )
			listener.onTempFile( archivePath, pcName, options, focusIndex, currentFile );

	}

	@Override
	public void onEntryMessage( String fileName, int index, String message )
	{
		if( listener != null )
			listener.onEntryMessage( fileName, index, message );

	}

	@Override
	public void onFolderExists( String fName, String fullArcName, boolean isAlias, int[] retcode, String[] encodedData )
	{
		if( listener != null )
			listener.onFolderExists( fName, fullArcName, isAlias, retcode, encodedData );

	}

	@Override
	public void onPasswordRequired( String fileName, String archiveName, long fileLength, boolean echoPassword, String[] password, int[] retcode, String[] encodedData )
	{
		// The password and retcode arrays carry the listener's answer back; with no listener they
		// stay as the caller set them.
		if( listener != null )
			listener.onPasswordRequired( fileName, archiveName, fileLength, echoPassword, password, retcode, encodedData );

	}

	@Override
	public void onFileExtracted( String entryName, String destFile, boolean isAlias, String[] packedData, int[] retcode, String[] encodedData )
	{
		if( listener != null )
			listener.onFileExtracted( entryName, destFile, isAlias, packedData, retcode, encodedData );

	}

	@Override
	public void onFileAdded( String srcFileName, String destFileName, boolean isAlias, String[] packedData, int[] retcode, String[] encodedData )
	{
		if( listener != null )
			listener.onFileAdded( srcFileName, destFileName, isAlias, packedData, retcode, encodedData );

	}

	@Override
	public void onRenameTarget( String fileName, String archiveName, String targetName, boolean isAlias, int[] retcode, String[] encodedData )
	{
		if( listener != null )
			listener.onRenameTarget( fileName, archiveName, targetName, isAlias, retcode, encodedData );

	}

	@Override
	public void onCopyRequest( String archivePath, String currentFileName, long currentFileLength, boolean spanMultipleDisks, boolean deleteAfterCopying, boolean enumerateContents, String[] createPrompt, int[] packedData, String[] password )
	{
		// The nine arguments keep their order. Several share a type, so swapping two would still
		// compile but give the listener the wrong values.
		if( listener != null )
			listener.onCopyRequest( archivePath, currentFileName, currentFileLength, spanMultipleDisks, deleteAfterCopying, enumerateContents, createPrompt, packedData, password );

	}

	@Override
	public void onEntryNote( String archivePath, int index, String refSpec, String commentData )
	{
		if( listener != null )
			listener.onEntryNote( archivePath, index, refSpec, commentData );

	}

	@Override
	public void onFileCopied( String entryName, int index, String refSpec )
	{
		if( listener != null )
			listener.onFileCopied( entryName, index, refSpec );

	}

	@Override
	public void onDataReceived( String name, byte[] data, String type, String source, String target, boolean[] cancel )
	{
		// data is the caller's array, not a copy, so the listener sees the same bytes and any
		// change it makes to them.
		if( listener != null )
			listener.onDataReceived( name, data, type, source, target, cancel );

	}

	@Override
	public void onPathResolve( String path, String archiveName, String fileName, int[] retcode, String[] names, String[] values, String[] encodedData )
	{
		if( listener != null )
			listener.onPathResolve( path, archiveName, fileName, retcode, names, values, encodedData );

	}

	@Override
	public void onComment( String archivePath, String comment )
	{
		if( listener != null )
			listener.onComment( archivePath, comment );

	}

	@Override
	public void onCommentCodePage( String archivePath, String comment, int codePage )
	{
		if( listener != null )
			listener.onCommentCodePage( archivePath, comment, codePage );

	}

	@Override
	public void onCommentData( String archivePath, String comment, int codePage, long commentIndex, byte[] encodedData )
	{
		if( listener != null )
			listener.onCommentData( archivePath, comment, codePage, commentIndex, encodedData );

	}

	@Override
	public void onEntryExtracting( String entryName, String relOrFullPathArchivePath, int currentIndex, String currentFile, String extractingFile, String[] packedData, String[] encodedData, boolean[] retcode )
	{
		// retcode here is a boolean array, unlike the int arrays of the other handlers, and is
		// forwarded unchanged.
		if( listener != null )
			listener.onEntryExtracting( entryName, relOrFullPathArchivePath, currentIndex, currentFile, extractingFile, packedData, encodedData, retcode );

	}
}
