package BeldeRen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Vector;

/**
 * Base of the archive and stream components (also the StreamLoader of the stream writers): "Name=value"
 * settings through {@link #config}, the entry list, and the extract loop over the steps a subclass gives
 * (open the archive, set an entry's password, extract one entry, close). Data can go to progress events.
 */
public class EngineText
{
	static byte[] DEFAULT_BUFFER = BaseComponent.EMPTY_PAYLOAD;

	protected Object context;
	protected Object callback;
	protected Object source;
	protected Object progressTarget;
	protected String writeTarget = "";
	protected Object writeOptions;
	protected Vector entries = new Vector();
	protected String encoding = "";
	protected String archiveFile = "";
	protected InputStream archiveStream;
	protected int state; // 0 idle, 1 archive loaded, 2 busy extracting
	protected boolean extractToDisk = true;
	protected boolean keepCurrentTime;
	protected String extractDirectory = "";
	protected String placeholder = "";
	protected String text = "";
	protected boolean multiline;
	private boolean writeToProgressEvent;

	public EngineText( Object context )
	{
		this.context = context;
	}

	/** Gets ("Name") or sets ("Name=value") a setting. */
	public String config( String request ) throws EngineCheckedException
	{
		return handleProperty( new PropertyRequest( request ) );
	}

	protected String handleProperty( PropertyRequest request ) throws EngineCheckedException
	{
		return getProperty( request );
	}

	protected String getProperty( PropertyRequest request ) throws EngineCheckedException
	{
		throwError( 101, "Unknown setting: " + request.getString() );
		return "";
	}

	public void setFileName( String file ) throws EngineCheckedException
	{
		archiveFile = file == null ? "" : file;
		archiveStream = null;
		state = 0;
	}

	/** Opens the archive from a stream and lists its entries. */
	public void load( InputStream in ) throws EngineCheckedException
	{
		archiveFile = "";
		archiveStream = in;
		compress();
	}

	public void setExtractDirectory( String dir )
	{
		extractDirectory = dir == null || dir.isEmpty() || dir.endsWith( File.separator ) || dir.endsWith( "/" ) ? ( dir == null ? "" : dir ) : dir + File.separator;
	}

	public void setExtractToDisk( boolean value )
	{
		extractToDisk = value;
	}

	public void setPlaceholder( String value )
	{
		placeholder = value;
	}

	public void setMultiline( boolean value )
	{
		multiline = value;
	}

	public void setText( String value ) throws EngineCheckedException
	{
		text = value == null ? "" : value;
	}

	public Vector getEntries()
	{
		return entries;
	}

	protected void addEntry()
	{
		entries.add( new EntrySettings() );
	}

	/** Opens the archive and loads the entry list; a subclass with an archive does it. */
	public void compress() throws EngineCheckedException
	{
		state = 1;
	}

	/** Extracts the entry at index, or every entry when index is negative. */
	public void extract( int index ) throws EngineCheckedException
	{
		if( isBusy() )
			throwError( 125, "Component is busy." );
		if( state == 0 )
			compress();
		if( index >= entries.size() )
			throwError( 120, "Invalid entry index: " + index );
		state = 2;
		try
		{
			flushArchive();
			for( int i = 0; i < entries.size(); i++ )
				if( index < 0 || i == index )
				{
					writeEntryData( i );
					processEntry( i );
				}
			closeArchive();
			flush();
			state = 1;
		}
		catch( Exception e )
		{
			clearState();
			handleException( e );
		}
	}

	protected void writeEntryData( int index ) throws EngineCheckedException
	{
	}

	protected void flushArchive() throws IOException, EngineCheckedException
	{
	}

	protected void closeArchive() throws IOException
	{
	}

	protected void processEntry( int index ) throws EngineCheckedException
	{
	}

	protected void releaseWriter() throws IOException
	{
	}

	protected void flush()
	{
	}

	public void reset() throws EngineCheckedException
	{
		try
		{
			releaseWriter();
		}
		catch( IOException e )
		{
			handleException( e );
		}
		entries.clear();
		archiveFile = "";
		archiveStream = null;
		encoding = "";
		extractToDisk = true;
		keepCurrentTime = false;
		extractDirectory = "";
		writeToProgressEvent = false;
		state = 0;
	}

	protected boolean isBusy()
	{
		return state == 2;
	}

	protected void clearState()
	{
		state = 0;
	}

	protected void throwError( int code, String message ) throws EngineCheckedException
	{
		throw new EngineCheckedException( code, message );
	}

	protected void reportError( int code, String message ) throws EngineCheckedException
	{
		throwError( code, message );
	}

	protected void handleException( Exception e ) throws EngineCheckedException
	{
		if( e instanceof EngineCheckedException )
			throw (EngineCheckedException) e;
		throw new EngineCheckedException( e );
	}

	public boolean isWriteToProgressEvent()
	{
		return writeToProgressEvent;
	}

	public boolean getWriteToProgressEvent()
	{
		return writeToProgressEvent;
	}

	public void setWriteToProgressEvent( boolean value )
	{
		writeToProgressEvent = value;
	}

	/** Hands len bytes of data to the progress receiver (target, else the callback) when WriteToProgressEvent is on. */
	protected void fireProgress( byte[] data, int len, String name, Object target )
	{
		Object to = target != null ? target : callback != null ? callback : source;
		if( writeToProgressEvent && to instanceof ArchiveCallback )
			( (ArchiveCallback) to ).onProgress( Arrays.copyOf( data, len ), name );
	}

	protected void writeBytes( byte[] data, int len, String name, Object target )
	{
		fireProgress( data, len, name, target );
	}

	/** The text as the component's encoding keeps it. */
	protected String encode( String value )
	{
		Charset cs = Strings.isBlank( encoding ) ? Charset.defaultCharset() : Charset.forName( encoding );
		return value == null ? "" : new String( value.getBytes( cs ), cs );
	}

	/**
	 * Copies an entry's data to out, else to the file extractDirectory+name when extracting to disk, and to
	 * progress events; returns whether the data was written to a stream or file.
	 */
	protected boolean extractFile( String decompressedName, String compressedName, InputStream in, long size, int index, OutputStream out ) throws IOException, EngineCheckedException
	{
		OutputStream target = out;
		if( target == null && extractToDisk && decompressedName.length() > 0 )
		{
			File file = new File( extractDirectory + decompressedName );
			if( file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs() )
				throwError( 113, "Failed to create necessary directories." );
			target = new FileOutputStream( file );
		}
		try( InputStream data = in )
		{
			byte[] buf = new byte[ 8192 ];
			for( int n; ( n = data.read( buf ) ) > 0; )
			{
				if( target != null )
					target.write( buf, 0, n );
				fireProgress( buf, n, compressedName, progressTarget );
			}
		}
		finally
		{
			if( target != null && target != out )
				target.close();
		}
		return target != null;
	}

	protected void setFileTime( File file, long time )
	{
		file.setLastModified( time );
	}

	protected boolean defaultUsePlatformCompressionApi()
	{
		return true;
	}

	/** The entry name as a local path. */
	protected String toDecompressedName( String raw )
	{
		return raw.replace( '/', File.separatorChar );
	}

	/** The entry name as the archive stores it. */
	protected String toCompressedName( String raw )
	{
		return raw.replace( '\\', '/' );
	}
}
