package BeldeRen;

import java.io.InputStream;
import java.io.OutputStream;

/** A pipeline stage of the coder with the given 7-Zip method id: it reads its input channels and writes its output channels. */
abstract class StreamProcessor
{
	final long methodId;
	private final InputChannel[] inputs = new InputChannel[ 4 ];
	private final OutputChannel[] outputs = new OutputChannel[ 4 ];

	StreamProcessor( long methodId )
	{
		this.methodId = methodId;
	}

	public abstract void process() throws EngineCheckedException;

	public void setInput( int index, InputStream in )
	{
		inputs[ index ] = new InputChannel( in );
	}

	public void setOutput( int index, OutputStream out )
	{
		outputs[ index ] = new OutputChannel( out );
	}

	public InputChannel getInput( int index )
	{
		return inputs[ index ];
	}

	public OutputChannel getOutput( int index )
	{
		return outputs[ index ];
	}
}
