package BeldeRen;

/**
 * Writes responses and queries to an output stream and reads them back from an input stream.
 */
public interface MessageCodec {

	void writeResponse(MessageOutputStream dos, Response response) throws Exception;

	Response readResponse(MessageInputStream dis) throws Exception;

	void writeQuery(MessageOutputStream dos, Query query) throws Exception;

	Query readQuery(MessageInputStream dis) throws Exception;
}
