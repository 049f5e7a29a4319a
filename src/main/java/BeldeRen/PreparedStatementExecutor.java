/*
 * Runs a previously prepared statement named in a client packet. It looks up the statement by id
 * and reads each parameter value from the payload, using a null bitmap and an optional new list of
 * types. For text types it appends any long data sent earlier, then clears that long data. The
 * values are bound as parameters named "1" to "n" and the statement is run against its catalog's
 * database. Statements that return no rows give an OK result with the affected-row count; the rest
 * return a ResultBlockWriter that streams the rows.
 */
package BeldeRen;

import java.nio.charset.Charset;

final class PreparedStatementExecutor extends BaseDatabaseCommand
{
    private final StatementCache statements;
    
    
    public PreparedStatementExecutor(final ClientBridge bridge, final SessionState ctx, final StatementCache statements) {
        super(bridge, ctx);
        this.statements = statements;
    }
    
    @Override
    public CommandResult execute(final Packet command) throws Exception {
    	
    	this.connection.log(2, database.getId(), Packet.commandName(command.getCommand())
                +
          " "
        + command.getStatementId()
                );
    	
        final long id = command.getStatementId();
        final byte[] data = command.getPayload();
        final PreparedStatementInfo prepared = this.statements.get(id);
        if (prepared == null) {
            // The id must have been registered in the shared cache by an earlier prepare; an
            // unknown id is an error.
            throw ExceptionFactory.create(new ApiException(Messages.get("No prepared SQL statement.")));
        }
        final PacketReader stream = new PacketReader(data);
        final int paramCount = prepared.parameters.length;
        final Charset encoding = this.database.getCharset();
        final int encodingCode = this.database.getCharsetCode();
        final int[] types = new int[paramCount];
        final Object[] values = new Object[paramCount];
        // A byte and an int come before the parameter block; they are read only to skip them.
        stream.readByte();
        stream.readInt();
        if (paramCount > 0) {
            // The null bitmap uses one bit per parameter, rounded up to whole bytes: 10 parameters
            // need (10+7)/8 = 2 bytes.
            final int size = (paramCount + 7) / 8;
            final byte[] nullData = stream.readBytes(size);
            final int newFlag = stream.readByte();
            // When the flag is 1, a fresh type list follows and replaces the stored parameter
            // definitions. Each type is read as a short with its top bit cleared by & 0x7FFF.
            if (newFlag == 1) {
                for (int i = 0; i < paramCount; ++i) {
                    prepared.parameters[i] = new ColumnDefinition("", "", "", "?", "?", stream.readShort() & 0x7FFF, 1024, 0, 0);
                }
            }
            for (int i = 0; i < paramCount; ++i) {
                types[i] = prepared.parameters[i].type;
                // % binds tighter than <<, so this is 1 << (i % 8). For i=9 that is byte 1 with
                // mask 2.
                final int nullIdx = 1 << i % 8;
                final boolean isNull = (nullData[i / 8] & nullIdx) > 0;
                // Parameters that have long data pending are not read from the stream, so their
                // values are not taken from this packet.
                if (prepared.longData[i] == null) {
                    values[i] = (isNull ? null : BinaryValues.read(types[i], stream, encoding));
                }
            }
        }
        for (int j = 0; j < paramCount; ++j) {
            final byte[] longData = (byte[])prepared.longData[j];
            if (longData != null) {
                final int type = types[j];
                // Only type 15 and types 249 to 254 get their long data joined on as text. Any
                // inline value comes first, followed by the decoded chunks.
                if (type == 15 || type >= 249 && type <= 254) {
                    final String base = (String)values[j];
                    final StringBuilder ans = new StringBuilder();
                    if (base != null) {
                        ans.append(base);
                    }
                    final String append = TextDecoder.decode(longData, encodingCode);
                    ans.append(append);
                    values[j] = ans.toString();
                }
            }
        }
        // Pending long data is reset so the next run of this statement starts without chunks left
        // over.
        prepared.longData = new Object[paramCount];
        final ParameterList prms = new ParameterList();
        for (int k = 0; k < paramCount; ++k) {
            // Parameter names are 1-based strings such as "1" and "2", matching the order of the
            // placeholders.
            prms.add(new Parameter(k + 1 + "", values[k]));
        }
        final QueryResult rows = this.getDatabase(prepared.catalog).execute(prepared.statement, prms);
        if (!prepared.statement.returnsRows()) {
            return new OkResult(this.database, new OkPacket(rows.getAffectedRows(), 0, 0, ""), false);
        }
        try {
            final ColumnDefinition[] cols = ColumnMapper.map(rows, this.database.getFlags());
            final StatementResultSource result = new StatementResultSource(prepared.catalog, cols, rows);
            result.setPrepared(true);
            return new ResultBlockWriter(result, this.connection);
        }
        catch (Exception ex) {
            // If column mapping fails, the open result is closed before the error is rethrown.
            // Errors from closing are ignored so they do not hide the first error.
            if (rows != null) {
                try {
                    rows.close();
                }
                catch (Exception closeEx) {}
            }
            throw ex;
        }
    }
}
