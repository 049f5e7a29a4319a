package BeldeRen;

public interface ExecutionListener
{
	void onStart(QueryManager manager, String sql, boolean listening, int settings) throws Exception;

	void onEntry(QueryManager manager, QueryWarning entry) throws Exception;

	void onEntryIndexed(QueryManager manager, QueryWarning entry, int status) throws Exception;

	void onResult(Container container, QueryWarning entry) throws Exception;

	void onRow(QueryWarning entry) throws Exception;

	void onError(Exception ex, QueryResult result) throws Exception;

	void onMeta(ResultMetadata meta, ColumnMetadata current) throws Exception;

	void onCount(int count, String key, boolean error) throws Exception;

	void onBind(ExecutionContext context, ParameterValues parameterValues) throws Exception;

	void onEnd(QueryManager fatal) throws Exception;

	void reset();

	String describe();

	void finish() throws Exception;
}
