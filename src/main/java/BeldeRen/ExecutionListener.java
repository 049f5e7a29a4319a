/*
 * Callback contract for watching query execution, from onStart through notifications about
 * entries, results, rows, metadata, counts, parameter binding and errors, to onEnd and finish.
 * Every notification may throw a checked exception; reset and describe cannot.
 */
package BeldeRen;

public interface ExecutionListener
{
	void onStart(QueryPlanner manager, String sql, boolean listening, int settings) throws Exception;

	void onEntry(QueryPlanner manager, QueryWarning entry) throws Exception;

	void onEntryIndexed(QueryPlanner manager, QueryWarning entry, int status) throws Exception;

	void onResult(Container container, QueryWarning entry) throws Exception;

	void onRow(QueryWarning entry) throws Exception;

	void onError(Exception ex, QueryResult result) throws Exception;

	void onMeta(QueryResult meta, ColumnMetadata current) throws Exception;

	void onCount(int count, String key, boolean error) throws Exception;

	void onBind(ExecutionContext context, ParameterList parameterValues) throws Exception;

	void onEnd(QueryPlanner fatal) throws Exception;

	void reset();

	String describe();

	void finish() throws Exception;
}
