package BeldeRen;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Writes responses and queries to an output stream and reads them back from an input stream.
 */
public interface MessageCodec {

	/**
	 * Each read method must consume exactly what its matching write produced, in the same order.
	 */
	void writeResponse(DataOutputStream dos, ResultSet response) throws Exception;

	ResultSet readResponse(DataInputStream dis) throws Exception;

	void writeQuery(DataOutputStream dos, Operation query) throws Exception;

	Operation readQuery(DataInputStream dis) throws Exception;
}
