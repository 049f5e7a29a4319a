package BeldeRen;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Evaluates script code (JavaScript, through Nashorn) for the component wrappers. The script reads the input
 * bytes and writes the output and error bytes; the source, if set, runs once before the first evaluation.
 * A script error, or a Java exception thrown in the script, is also fired as onMessage(103, text) to a callback
 * that is a MessageHandler.
 */
public class ScriptEngine
{
	public boolean initializing;
	public boolean configuring;
	protected Object callback;
	protected Object owner;
	private boolean tracing, throwOnError = true, enabled;
	private int mode, version, language;
	private byte[] inputBytes = new byte[ 0 ], outputBytes = new byte[ 0 ], errorBytes = new byte[ 0 ];
	private String source = "";
	private javax.script.ScriptEngine engine;

	public ScriptEngine( Object callback, Object owner )
	{
		this.callback = callback;
		this.owner = owner;
	}

	public void setTracing( boolean value ) throws EngineCheckedException { tracing = value; }
	public void setMode( int value ) throws EngineCheckedException { mode = value; }
	public void setVersion( int value ) throws EngineCheckedException { version = value; }
	public void setThrowOnError( boolean value ) throws EngineCheckedException { throwOnError = value; }
	public void setLanguage( int value ) throws EngineCheckedException { language = value; }
	public void setEnabled( boolean value ) throws EngineCheckedException { enabled = value; }
	public void setInputBytes( byte[] value ) throws EngineCheckedException { inputBytes = value; }
	public void setOutputBytes( byte[] value ) throws EngineCheckedException { outputBytes = value; }
	public void setErrorBytes( byte[] value ) throws EngineCheckedException { errorBytes = value; }
	public void setSource( String value ) throws EngineCheckedException { source = value == null ? "" : value; engine = null; }
	public byte[] getOutputBytes() { return outputBytes; }
	public byte[] getErrorBytes() { return errorBytes; }

	/** Evaluates code and returns its value as text ("" for none, or for an error when ThrowOnError is off). */
	public String evaluate( String code ) throws EngineCheckedException
	{
		StringWriter out = new StringWriter(), err = new StringWriter();
		try
		{
			if( engine == null )
			{
				engine = new ScriptEngineManager().getEngineByName( "nashorn" );
				if( engine == null )
					throw new EngineCheckedException( 102, "No script engine is available." );
				if( !source.isEmpty() )
					engine.eval( source );
			}
			ScriptContext cx = engine.getContext();
			cx.setReader( new InputStreamReader( new ByteArrayInputStream( inputBytes ), StandardCharsets.UTF_8 ) );
			cx.setWriter( out );
			cx.setErrorWriter( err );
			Object value = engine.eval( code );
			return value == null ? "" : String.valueOf( ( (Invocable) engine ).invokeFunction( "String", value ) ); // as the script prints it
		}
		catch( EngineCheckedException e )
		{
			throw e;
		}
		catch( ScriptException | NoSuchMethodException | RuntimeException e )
		{
			err.write( Strings.getMessage( e ) );
			if( callback instanceof MessageHandler )
				( (MessageHandler) callback ).onMessage( 103, Strings.getMessage( e ) ); // the error event, fired before any throw
			if( throwOnError )
				throw new EngineCheckedException( 103, Strings.getMessage( e ) );
			return "";
		}
		finally
		{
			outputBytes = out.toString().getBytes( StandardCharsets.UTF_8 );
			errorBytes = err.toString().getBytes( StandardCharsets.UTF_8 );
		}
	}
}
