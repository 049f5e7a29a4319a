/*
 * Decides per table whether a query is split into slices over a parent table, from the table's
 * resolved metadata and the connection settings. getSliceInfos returns an empty list when there is
 * no slice column or slicing is off. It also returns empty when the query already filters on the
 * slice column or id, or on objectid or fileid for the Files-schema Associations table. Otherwise
 * it returns one SliceInfo, optionally carrying extra clauses and a tenant filter. autoExpand is
 * instance state that the first auto slice uses up.
 */
package BeldeRen;

import java.util.ArrayList;

/**
 * Slice provider for enabling slicing based on config settings
 */
public class SliceTableProvider extends BaseSliceProvider
{

  /**
   * Read once from AutoExpandDetails and cleared after the first auto slice, so later auto-slice
   * tables return empty unless alwaysSlice is set.
   */
  private boolean autoExpand;
  private ConfigSource settings;

  /**
   * Constructor for SliceTableProvider
   *
   * @param settings
   *          The settings
   * @param context
   *          passed on to the base provider
   */
  public SliceTableProvider(ConfigSource settings, ProviderContext context)
  {
    super(settings, context);
    this.settings = settings;
    try
    {
      // A value that cannot be parsed as a boolean counts as false.
      autoExpand = Strings.toBoolean(settings.get("AutoExpandDetails"),
    		      false);
    }
    catch (CommandException e)
    {
      autoExpand = false;
    }
  }

  /**
   * Get the slice information
   *
   * @param table
   *          The table name
   * @param driver
   *          The driver name
   * @return The SliceInfo objects, empty if the table is not sliced
   * @throws CommandException
   *           If a command exception occurs
   */
  @Override
  public ArrayList<BaseSliceProvider.SliceInfo> getSliceInfos(String table, String driver)
      throws CommandException
  {
    ArrayList<SliceInfo> info = new ArrayList<SliceInfo>();
    boolean fileSchema = Strings.equalsIgnoreCase(settings.get("Schema"), "Files") && Strings.equals(table, "Associations");
    Attributes metadata = AuthProvider.resolveSettings(settings, null, null, table,
        true, true);
    if (Strings.isEmpty(metadata.get("other:sliceColumn")))
      return info;
    // Tables with alwaysSlice set are sliced every time; autoSlice tables are sliced only while
    // autoExpand is still true.
    if (alwaysSlice(metadata) || (autoSlice(metadata) && autoExpand))
    {
      if (autoSlice(metadata))
        autoExpand = false;

      String column = metadata.get("other:sliceColumn");
      String parenttab = metadata.get("other:sliceTable");
      // params comes from the base provider; a query already filtered this way is not sliced.
      if (params.contains(column)) // if already part of the
                                          // params don't slice
        return info;
      if (params.contains("id"))
        return info;
      if ((fileSchema && (params.contains("objectid") ||
          params.contains("fileid"))))
        return info;

      // Without a configured foreign key, the parent field is the slice column itself.
      String parentfield = Strings.defaultIfEmpty(metadata.get("other:sliceForeignKey"), column);

      SliceInfo sliceInfo = new SliceInfo(column, parenttab, parentfield);

      // parenttab is reused from here on to build the where clause.
      parenttab = Strings.defaultIfEmpty(metadata.get("other:extraClauses"), "");
      if (params.contains("tenantid"))
      {
        String tenantIdVal = params.get("tenantid").getValue();
        // The value "ignore" passes the check and is still written into the clause.
        if (!XeroConnectionConfigurer.isGuid(tenantIdVal) && !Strings.equals(tenantIdVal, "ignore"))
        {
          throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE,
              327683, "Provided TenantId value '" + tenantIdVal + "' is not valid, check the Tenants view."));
        }
        else
        {
          // With no extra clauses and tenant X this gives "WHERE  TenantId = 'X'"; with clause A
          // it gives "A AND  TenantId = 'X'".
          parenttab = Strings.isEmpty(parenttab)? parenttab + "WHERE " : parenttab + " AND ";
          parenttab += " TenantId = '" + tenantIdVal + "'";
        }
      }
      if (!Strings.isEmpty(parenttab))
        sliceInfo.whereClause = parenttab;
      info.add(sliceInfo);
    }
    return info;
  }

  /**
   * A missing or unparseable flag reads as false, as in autoSlice.
   */
  private static boolean alwaysSlice(Attributes metadata)
  {
    try
    {
      return Strings.toBoolean(metadata.get("other:alwaysSlice"),
      			      false);
    }
    catch (CommandException e)
    {
      return false;
    }
  }

  private static boolean autoSlice(Attributes metadata)
  {
    try
    {
      return Strings.toBoolean(metadata.get("other:autoSlice"), false);
    }
    catch (CommandException e)
    {
      return false;
    }
  }
}
