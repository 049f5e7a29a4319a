/*
 * Base for operations that build their result columns from the parent query when none were
 * supplied, and that keep the values they are handed in inherited fields.
 */
package BeldeRen;

abstract class BaseOperationTemplate extends AbstractOperation
{
  protected BaseOperationTemplate(ParentOperation parent, OperationVariable[] variables)
  {
    super(parent, variables);
  }

  @Override
  public void initialise()
  {
    // Columns are built only if none exist and the parent has a query; otherwise any existing
    // columns stay as they are.
    if ((columns == null || columns.length == 0) && parent.getQuery() != null)
    {
      columns = buildColumns(parent.getQuery().getStatements(), parent.getQuery().getTable());
    }
  }

  private ColumnInfo[] buildColumns(ConditionList<Statement> statements, TableInfo table)
  {
    // Builds one column per statement, indexed in statement order and all in the query's table.
    // Each is typed VARCHAR and takes its name and label from the statement.
    ColumnInfo[] opColumns = new ColumnInfo[statements.size()];
    for (int ii = 0; ii < statements.size(); ii++)
    {
      Statement statement = statements.get(ii);
      opColumns[ii] = new ColumnInfo(ii, table.getCatalog(),
        table.getSchema(), table.getName(), null, statement.getName(), statement.getLabel(), java.sql.Types.VARCHAR, 0, 2000, 0, 0,
        false, false, false, true, true, false, false, null, null, null);
    }
    return opColumns;
  }

  @Override
  public void setFirstValue(String value)
  {
    firstValue = value;
  }

  @Override
  public void setSecondValue(String value)
  {
    secondValue = value;
  }

  @Override
  public void setRecord(RowRecord record)
  {
    this.record = record;
  }

  @Override
  public void setTag(String value)
  {
    tag = value;
  }
}
