/*
 * Reads an existing archive and extracts or checks its entries, and exposes its options as named
 * string properties. compress() builds an ArchiveReader from archiveStream, else a non-empty
 * archiveBytes, else archiveFile. It copies each entry's metadata into the entries vector so that
 * vector index and reader index match, then closes the reader. flushArchive and verifyPassword
 * reopen that same reader, and processEntry writes one entry, after writeEntryData has handed the
 * entry's password to the reader. A password still missing at extraction time is requested through
 * the ArchiveCallback.
 */
package BeldeRen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ArchiveCompressor extends EngineText implements ByteWriter
{
	/**
	 * Reports written bytes as progress. Only the len bytes starting at offset are copied into a
	 * new array, so offset 4 and len 3 pass buf[4..6], together with archiveFile and
	 * progressTarget.
	 */
	@Override
	public void write( byte[] buf, int offset, int len )
	{
		fireProgress( java.util.Arrays.copyOfRange( buf, offset, offset + len ), len, archiveFile, progressTarget );
	}

	/**
	 * Reader created by compress(). It stays referenced after being closed so that it can be
	 * reopened, and it is released before a new one replaces it.
	 */
	protected ArchiveReader archive;

	/**
	 * In-memory archive that compress() uses only when no archiveStream is set and the array is
	 * non-empty; it takes priority over archiveFile.
	 */
	private byte archiveBytes[] = null;
	public void setTempPath( String value )
	{
		tempPath = value;
	}

	protected String comment = "";
	public void setStartingOffset( long value ) throws EngineCheckedException
	{
		startingOffset = value;
	}

	public long getStartingOffset()
	{
		return startingOffset;
	}

	boolean markAsText = false;
	boolean enableStreamingEncryption = false;
	boolean aesGenerateUniqueKeys = false;
	/**
	 * Null becomes empty, and the password is copied into every entry already loaded. Entries
	 * loaded later receive it from loadEntries.
	 */
	public void setPassword( String value ) throws EngineCheckedException
	{
		password = ( value == null ) ? "" : value;
		for( int i = 0; i < entries.size(); i++ )
			( (EntrySettings) entries.get( i ) ).setPassword( password );

	}

	public boolean isCloseArchiveAfterCompress()
	{
		return closeArchiveAfterCompress;
	}

	public void setCloseArchiveAfterCompress( boolean value )
	{
		closeArchiveAfterCompress = value;
	}

	public int getCompressionMethod()
	{
		return compressionMethod;
	}

	public void setCompressionMethod( int value )
	{
		compressionMethod = value;
	}

	public int getSubAllocSize()
	{
		return subAllocSize;
	}

	public void setSubAllocSize( int value )
	{
		subAllocSize = value;
	}

	public int getMaximumModelOrder()
	{
		return maximumModelOrder;
	}

	public void setMaximumModelOrder( int value )
	{
		maximumModelOrder = value;
	}

	private boolean ignoreVersion = false;
	private boolean useFileModifiedByte = false;
	private boolean inheritPermissions = false;
	private String password = "";
	private int flags = 0;
	public void setFlags( int value )
	{
		flags = value;
	}

	private long startingOffset = 0L;
	public void setComment( String value ) throws EngineCheckedException
	{
		if( value == null )
			value = "";

		comment = value;
	}

	private int compressionMethod = 0;
	private int subAllocSize = 64;
	private int maximumModelOrder = 16;
	private int blockSize = 9;
	private boolean closeArchiveAfterCompress = true;
	private int processedCount = 0;

	@Override
	public Vector getEntries()
	{
		return entries;
	}

	@Override
	protected void addEntry()
	{
		entries.add( new ArchiveEntry() );
	}

	/**
	 * An empty string gives a zero-length array without consulting the encoding. An empty encoding
	 * selects Strings.encodeDefault, and any other encoding goes to Strings.encode.
	 */
	private byte[] toBytes( String str ) throws EngineCheckedException
	{
		if( str.equals( "" ) )
			return new byte[ 0 ];
		else if( encoding.equals( "" ) )
			return Strings.encodeDefault( str );
		else
			return Strings.encode( str, encoding );

	}

	private boolean forceZip64Format = false;
	private boolean useIbm437AsDefaultEncoding = true;
	private boolean archiveLoaded = false; //Indicates whether verifyPassword has already parsed the archive.

	public void setMarkAsText( boolean value )
	{
		markAsText = value;
	}

	public boolean isMarkAsText()
	{
		return markAsText;
	}

	public void setEnableStreamingEncryption( boolean value )
	{
		enableStreamingEncryption = value;
	}

	public boolean isEnableStreamingEncryption()
	{
		return enableStreamingEncryption;
	}

	/**
	 * Only entries already present are updated; loadEntries does not set this flag on the entries
	 * it creates.
	 */
	public void setAesGenerateUniqueKeys( boolean value )
	{
		aesGenerateUniqueKeys = value;
		for( int i = 0; i < entries.size(); i++ )
			( (EntrySettings) entries.get( i ) ).setGenerateUniqueKeys( value );

	}

	public boolean isAesGenerateUniqueKeys()
	{
		return aesGenerateUniqueKeys;
	}

	private boolean enableDeleteFileEvents = false;
	private boolean usePlatformCompressionApi = defaultUsePlatformCompressionApi();
	private String tempPath = null;
	ArchiveWriter writer = null;
	OutputStream outputStream = null;
	RandomAccessFile randomAccessFile = null;
	private String targetPath = null;
	private long targetLength = -1L;
	@Override
	public void setFileName( String newFile ) throws EngineCheckedException
	{
		// The byte array has to be dropped because compress() prefers archiveBytes over
		// archiveFile, and the new name would otherwise be ignored.
		super.setFileName( newFile );
		archiveBytes = null;
	}

	@Override
	protected String handleProperty( PropertyRequest req ) throws EngineCheckedException
	{
		if( req.matches( "StartingOffset" ) )
		{
			if( req.isGet() )
				return "" + getStartingOffset();
			else
				setStartingOffset( req.getLong() );

		}
		else if( req.matches( "markastext" ) )
		{
			if( req.isGet() )
				return "" + isMarkAsText();
			else
				setMarkAsText( req.getBoolean() );

		}
		else if( req.matches( "writetoprogressevent" ) )
		{
			if( req.isGet() )
				return "" + isWriteToProgressEvent();
			else
				setWriteToProgressEvent( req.getBoolean() );

		}
		else if( req.matches( "enablestreamingencryption" ) )
		{
			if( req.isGet() )
				return "" + isEnableStreamingEncryption();
			else
				setEnableStreamingEncryption( req.getBoolean() );

		}
		else if( req.matches( "aesgenerateuniquekeys" ) )
		{
			if( req.isGet() )
				return "" + isAesGenerateUniqueKeys();
			else
				setAesGenerateUniqueKeys( req.getBoolean() );

		}
		else if( req.matches( "ignoreversion" ) )
		{
			if( req.isGet() )
				return "" + ignoreVersion;
			else
				ignoreVersion = req.getBoolean();

		}
		else if( req.matches( "Files.CompressionLevel" ) )
		{
			if( req.isGet() && req.getIndex() < entries.size() )
				return "" + ( (ArchiveEntry) entries.get( req.getIndex() ) ).getCompressionLevel();
			else
				( (ArchiveEntry) entries.get( req.getIndex() ) ).setCompressionLevel( req.getInt() );

		}
		else if( req.matches( "Files.Salt" ) )
		{
			if( req.isGet() && req.getIndex() < entries.size() )
				return Strings.bytesToHex( Strings.trimBytes( 8, ( (ArchiveEntry) entries.get( req.getIndex() ) ).getSalt() ) );
			else
			{
				byte buf[] = Strings.fitBytes( 8, Strings.hexToBytes( req.getString() ) );
				( (ArchiveEntry) entries.get( req.getIndex() ) ).setSalt( buf );

			}

		}
		else if( req.matches( "UseFileModifiedByte" ) )
		{
			if( req.isGet() )
				return "" + useFileModifiedByte;
			else
				useFileModifiedByte = req.getBoolean();

		}
		else if( req.matches( "InheritPermissions" ) )
		{
			if( req.isGet() )
				return "" + inheritPermissions;
			else
				inheritPermissions = req.getBoolean();

		}
		else if( req.matches( "CompressionMethod" ) )
		{
			if( req.isGet() )
				return "" + getCompressionMethod();
			else
				setCompressionMethod( req.getInt() );

		}
		else if( req.matches( "SubAllocSize" ) )
		{
			if( req.isGet() )
				return "" + getSubAllocSize();
			else
				setSubAllocSize( req.getInt() );

		}
		else if( req.matches( "MaximumModelOrder" ) )
		{
			if( req.isGet() )
				return "" + getMaximumModelOrder();
			else
				setMaximumModelOrder( req.getInt() );

		}
		else if( req.matches( "BlockSize" ) )
		{
			if( req.isGet() )
				return "" + blockSize;
			else
				blockSize = req.getInt();

		}
		else if( req.matches( "CloseArchiveAfterCompress" ) )
		{
			if( req.isGet() )
				return "" + isCloseArchiveAfterCompress();
			else
				setCloseArchiveAfterCompress( req.getBoolean() );

		}
		else if( req.matches( "Files.FileHash" ) )
		{
			if( req.isGet() && req.getIndex() < entries.size() )
				return ( (ArchiveEntry) entries.get( req.getIndex() ) ).getFileHash();

		}
		else if( req.matches( "forceZip64Format" ) )
		{
			if( req.isGet() )
				return "" + forceZip64Format;
			else
				forceZip64Format = req.getBoolean();

		}
		else if( req.matches( "usePlatformCompressionApi" ) )
		{
			if( req.isGet() )
				return "" + usePlatformCompressionApi;
			else
				usePlatformCompressionApi = req.getBoolean();

		}
		else if( req.matches( "EnableDeleteFileEvents" ) )
		{
			if( req.isGet() )
				return "" + enableDeleteFileEvents;
			else
				enableDeleteFileEvents = req.getBoolean();

		}
		else if( req.matches( "VerifyPassword" ) )
		{
			if( req.isGet() )
			{
				int requestedIndex = req.getIndex();

				return "" + verifyPassword( requestedIndex );
			}
		}
		else if( req.matches( "UseIBM437AsDefaultEncoding" ) )
		{
			if( req.isGet() )
				return "" + useIbm437AsDefaultEncoding;
			else
				useIbm437AsDefaultEncoding = req.getBoolean();

		}
		else if( req.matches( "TempPath" ) )
		{
			if( req.isGet() )
				return "" + tempPath;
			else
				tempPath = req.getString();

		}
		else
			return super.handleProperty( req );

		return "";
	}

	/**
	 * callback is assigned only when the object implements ArchiveCallback; null or any other
	 * object leaves callback unchanged.
	 */
	public ArchiveCompressor( Object archiveCallback, Object context )
	{
		super( context );
		if( archiveCallback instanceof ArchiveCallback )
			callback = (ArchiveCallback) archiveCallback;

	}

	/**
	 * A blank encoding becomes "IBM437" while useIbm437AsDefaultEncoding is on, and is returned
	 * unchanged otherwise.
	 */
	private String resolveEncoding()
	{
		if( Strings.isBlank( encoding ) )
		{
			if( useIbm437AsDefaultEncoding )
				return "IBM437";
			else
				return encoding;


		}
		else
			return encoding;

	}

	/**
	 * Clears the vector and appends one entry per archive entry in order, so entries.elementAt(i)
	 * describes arch.getEntry(i), which processEntry relies on. Each entry gets the current
	 * password and is flagged as coming from the archive. An entry without a recorded disk start
	 * gets 0. The archive comment replaces comment.
	 */
	private void loadEntries( ArchiveReader arch ) throws IOException
	{
		entries.clear();

		for( int index = 0; index < arch.entryCount; index++ )
		{
			EntryInfo info = arch.getEntry( index );
			addEntry();


			( (EntrySettings) entries.elementAt( index ) ).setUncompressedSize( info.getUncompressedSize() );
			( (EntrySettings) entries.elementAt( index ) ).setDecompressedName( toDecompressedName( info.getRawName() ).replace( '\u00a0', '\u00e1' ) );
			( (EntrySettings) entries.elementAt( index ) ).setCompressedName( toCompressedName( info.getRawName() ).replace( '\u00a0', '\u00e1' ) );
			( (EntrySettings) entries.elementAt( index ) ).setCompressedSize( info.getCompressedSize() );
			( (EntrySettings) entries.elementAt( index ) ).setCrc( info.getCrc() );
			( (EntrySettings) entries.elementAt( index ) ).setAttributes( info.getAttributes() );
			( (EntrySettings) entries.elementAt( index ) ).setModifiedTime( info.getModifiedTime() );
			( (EntrySettings) entries.elementAt( index ) ).setPassword( password );
			( (EntrySettings) entries.elementAt( index ) ).setEncrypted( info.isEncrypted() );
			( (EntrySettings) entries.elementAt( index ) ).setCompressionMethod( info.getCompressionMethod() );


			( (EntrySettings) entries.elementAt( index ) ).setDiskStart( info.hasDiskStart() ? info.getDiskStart() : 0 );
			( (EntrySettings) entries.elementAt( index ) ).setFromArchive( true );
		}

		comment = arch.comment;
		archiveLoaded = true;
	}

	/**
	 * Parses the archive from the current source settings and loads its entry list; no archive
	 * data is written here. A busy component is rejected before state changes.
	 */
	@Override
	public void compress() throws EngineCheckedException
	{
		if( isBusy() )
			throwError( 125, "Component is busy." );

		state = 1;

		try
		{
			if( archive != null )
				releaseArchive();

			if( archiveStream != null )
				archive = new ArchiveReader( archiveStream, resolveEncoding(), callback, ignoreVersion );
			else if( ( archiveBytes != null ) && ( archiveBytes.length != 0 ) )
				archive = new ArchiveReader( archiveBytes, resolveEncoding(), callback, ignoreVersion );
			else
			{
				if( archiveFile.equals( "" ) )
					throwError( 119, "A valid archive filename must be specified." );

				archive = new ArchiveReader( archiveFile, resolveEncoding(), callback, ignoreVersion );
			}

			archive.setUsePlatformCompressionApi( usePlatformCompressionApi );

			loadEntries( archive );

			// The reader is closed once the entries are loaded; later steps reopen it.
			archive.close();
		}
		catch( Exception e )
		{
			// On any failure the entry list and state are cleared before handleException, so no
			// partly loaded list remains.
			entries.clear();
			clearState();

			handleException( e );
		}
	}

	/**
	 * Applies the entry's password to the shared reader. An empty password leaves the reader
	 * holding whatever password it already had.
	 */
	@Override
	protected void writeEntryData( int index ) throws EngineCheckedException
	{
		String inputString = ( (EntrySettings) entries.get( index ) ).getPassword();

		if( !inputString.equals( "" ) )
			archive.setPassword( toBytes( inputString ) );

	}

	@Override
	protected void flushArchive() throws IOException, EngineCheckedException
	{
		archive.open();
	}

	@Override
	protected void closeArchive() throws IOException
	{
		archive.close();
	}

	protected void releaseArchive() throws IOException
	{
		if( archive != null )
			archive.release();

	}

	/**
	 * Directories are created under extractDirectory, and files go through extractFile to disk or
	 * to the entry's own output stream. On error code 105 the callback is asked for a password. A
	 * non-empty answer is stored, pushed to the reader and the entry is processed again,
	 * recursively, for as long as that error and answers repeat.
	 */
	@Override
	protected void processEntry( int index ) throws EngineCheckedException
	{
		try
		{
			// The path check applies only when the entry is written to disk by name: extractToDisk
			// is on, no output stream is set and the name is non-empty.
			if( extractToDisk && ( (EntrySettings) entries.elementAt( index ) ).getOutputStream() == null && ( (EntrySettings) entries.elementAt( index ) ).getDecompressedName().length() > 0 )
				checkExtractPath( ( (EntrySettings) entries.elementAt( index ) ).getDecompressedName() );

			// Attribute bit 0x10 marks a directory entry.
			if( ( archive.getEntry( index ).getAttributes() & 16 ) != 0 )
			{
				if( ( (EntrySettings) entries.elementAt( index ) ).getDecompressedName().length() > 0 && extractToDisk )
					if( ( (EntrySettings) entries.elementAt( index ) ).getOutputStream() == null )
					{
						// Plain concatenation: "out/" + "a/b/" gives "out/a/b/", while "out" +
						// "a/b/" gives "outa/b/".
						String fullPath = extractDirectory + ( (EntrySettings) entries.elementAt( index ) ).getDecompressedName();
						// An existing directory is accepted; error 113 is raised only when mkdirs
						// fails on a missing one.
						if( !( new File( fullPath ) ).exists() )

							if( !( new File( fullPath ) ).mkdirs() )
								throwError( 113, "Failed to create necessary directories." );
					}
			}
			else
			{
				boolean successfulExtract = extractFile( ( (EntrySettings) entries.elementAt( index ) ).getDecompressedName(), ( (EntrySettings) entries.elementAt( index ) ).getCompressedName(), archive.getInputStream( index ), archive.getEntry( index ).getUncompressedSize(), index, ( (EntrySettings) entries.elementAt( index ) ).getOutputStream() );
				// The modification time is restored only for a file written to disk by name after
				// a successful extract, with keepCurrentTime off.
				if( ( ( (EntrySettings) entries.elementAt( index ) ).getOutputStream() == null ) && successfulExtract && !keepCurrentTime && extractToDisk && !( (EntrySettings) entries.elementAt( index ) ).getDecompressedName().equals( "" ) )

					setFileTime( new File( extractDirectory + ( (EntrySettings) entries.elementAt( index ) ).getDecompressedName() ), ( (EntrySettings) entries.elementAt( index ) ).getModifiedTime() );
			}
		}
		catch( IOException e )
		{
			handleException( e );
		}
		catch( EngineCheckedException e )
		{
			if( e.getCode() != 105 )
				throw e;

			String[] pwdEntry =
			{
				""
			};
			requestPassword( index, pwdEntry );
			// An empty reply, which is also what remains when no ArchiveCallback is set, rethrows
			// the original error.
			if( pwdEntry[ 0 ].length() == 0 )
				throw e;


			( (EntrySettings) entries.get( index ) ).setPassword( pwdEntry[ 0 ] );
			// The new password has to reach the reader before the retry, or the retry would meet
			// the same error.
			writeEntryData( index );

			processEntry( index );
		}
	}

	/**
	 * Both paths are canonicalized, with "." as the base when extractDirectory is null or empty.
	 * The target must equal the base or start with the base plus a separator. Base "/out" with
	 * name "../etc/x" resolves to "/etc/x" and throws. The added separator keeps "/outx/y" from
	 * counting as inside "/out".
	 */
	private void checkExtractPath( String name ) throws IOException
	{
		String dir = ( extractDirectory == null ) ? "" : extractDirectory;
		File base = new File( dir.equals( "" ) ? "." : dir ).getCanonicalFile();
		File target = new File( dir + name ).getCanonicalFile();
		String basePath = base.getPath();
		if( !basePath.endsWith( File.separator ) )
			basePath += File.separator;

		if( !target.equals( base ) && !target.getPath().startsWith( basePath ) )
			throw new IOException( "Entry name resolves outside the extract directory: " + name );

	}

	@Override
	protected void releaseWriter() throws IOException
	{


		if( archive != null )
			releaseArchive();

	}

	/**
	 * After the base reset, setPassword("") clears the password of any entries still present.
	 * Clearing archiveLoaded makes the next verifyPassword parse the archive again. ignoreVersion,
	 * useIbm437AsDefaultEncoding and blockSize keep their values.
	 */
	@Override
	public void reset() throws EngineCheckedException
	{
		super.reset();
		setPassword( "" );

		setComment( "" );


		setMarkAsText( false );

		setTempPath( "" );



		startingOffset = 0L;
		archiveLoaded = false;

		usePlatformCompressionApi = defaultUsePlatformCompressionApi();
		forceZip64Format = false;
		enableDeleteFileEvents = false;
		processedCount = 0;
	}

	/**
	 * A negative index checks every entry; any other index checks only that entry. Each checked
	 * entry's password is applied, and an encrypted entry passes if its input stream opens. The
	 * first failure gives false and ends the loop. Unencrypted entries never fail, so index 2 on
	 * an unencrypted entry returns true without opening a stream.
	 */
	public boolean verifyPassword( int index )
	{
		boolean result = true;

		if( !archiveLoaded )
			compress(); // Parse the archive and get all encryption info.

		try
		{


			// Reopened because compress() closes the reader after loading.
			archive.open();

			for( int x = 0; x < archive.entryInfos.length; x++ )
				if( index < 0 || index == x )
				{
					EntryInfo entry = archive.entryInfos[ x ];


					writeEntryData( x );


					if( entry.isEncrypted() )
					{
						boolean fail = false;
						InputStream in = null;
						try
						{
							in = archive.getInputStream( x );
						}
						catch( Exception e )
						{


							result = false;
							fail = true;
						}
						finally
						{
							try
							{
								if( in != null )

									in.close();

							}
							catch( Exception e )
							{
								// Close failures are ignored so that they cannot change the
								// result.
								;
							}
						}

						if( fail )
							break;
					}
				}
		}
		catch( Exception e )
		{
			result = false;
		}
		finally
		{
			try
			{

				archive.close();

			}
			catch( Exception e )
			{
				;
			}
		}

		return result;
	}

	/**
	 * Without an ArchiveCallback nothing is asked, and pwd keeps its contents.
	 */
	public void requestPassword( int index, String[] pwd )
	{
		if( callback != null && callback instanceof ArchiveCallback )
			( (ArchiveCallback) callback ).onPasswordRequired( index, pwd );

	}
}
