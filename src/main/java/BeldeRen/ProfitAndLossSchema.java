/*
 * Builds a script schema for a profit and loss report and delivers it according to WriteToFile and
 * the stream given. execute reads the inputs and picks one of three output modes. It then works
 * out how many Label columns the report needs: from Periods when no tracking category is given, or
 * else by counting tracking rows with a query. buildScript renders the XML from that count and the
 * inputs. The result is written to a .rsd file under Location, returned as FileData, or written to
 * the caller's stream, and Success is then set to True.
 */
package BeldeRen;

import java.io.IOException;
import java.io.OutputStream;

public class ProfitAndLossSchema extends AbstractApiCommand implements Command {
  
 
  @Override
public String getDescription() {
    return "";
  }
 
  @Override
public void execute(CommandContext ctx) throws CommandException {
    initialize(ctx);
    
    // The connection comes from the context; it supplies the Location property and the query
    // provider.
    Connection2 conn = (Connection2)ctx.get("connection");
    
    int outputFormat    = 1; // 1: write to the schema file, 2: return the schema as FileData, 3: write to the supplied stream
    int numCols         = 0; // the number of Label columns
    
    // input params
    String trackingCategoryID  = "";
    String trackingCategoryID2 = "";
    String timeframe           = "";
    String tenantID            = "";

    // startup vars & defaults
    int periods                = 0;
    boolean writeToFile        = true;
    
    // Missing inputs become empty strings, and a missing or unreadable periods value becomes 0.
    trackingCategoryID  = Strings.orDefault(ctx.getInput("trackingCategoryID"), "");
    trackingCategoryID2 = Strings.orDefault(ctx.getInput("trackingCategoryID2"), "");
    timeframe           = Strings.orDefault(ctx.getInput("Timeframe"), "");
    periods             = Strings.toInt(ctx.getInput("periods"), 0);
    tenantID            = Strings.orDefault(ctx.getInput("tenantId"), "");
    
    writeToFile         = Strings.toBoolean(ctx.getInput("WriteToFile"), writeToFile);
    // if WriteToFile = false => return the schema as output or write it to the supplied stream

    if (Strings.isEqual(tenantID, "ignore")) {
      tenantID = "";
    }

    String tableName = Strings.orDefault(ctx.getInput("ReportName"), "");
    
    String p_fullFlatFileName = null;
    if (writeToFile)
    {
      // A Location is required only in file mode; the other modes never touch the disk.
      p_fullFlatFileName = OAuthSetup.path(conn.getProperty("Location"));
      if (Strings.isEmpty(p_fullFlatFileName)) {
        throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Location must be specified when writeToFile is true."));
      }
    }

    OutputStream filestream = (OutputStream)ctx.get("stream:FileStream");

    if (writeToFile)
    {
      outputFormat = 1;
      // Path separators are rejected so the file name cannot leave the ACCOUNTING folder.
      if (tableName.indexOf('/') >= 0 || tableName.indexOf('\\') >= 0) {
        throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "ReportName must not contain path separators when writeToFile is true."));
      }
      // For example, a resolved Location of /data with ReportName PL gives
      // /data/ACCOUNTING/PL.rsd.
      p_fullFlatFileName = new java.io.File(new java.io.File(p_fullFlatFileName, "ACCOUNTING"), tableName + ".rsd").getPath();
    }
    else
    {
      // With WriteToFile false, a supplied stream takes priority over returning FileData.
      if (filestream != null) {
        // Write To Stream if specified
        outputFormat = 3;
      } else {
        // Return as FileData if not
        outputFormat = 2;
      }
    }
    
    if (outputFormat == 1) { 
      conn.record("diskio", "CreateReportSchema");
    }
    
    if (Strings.isEmpty(trackingCategoryID) && Strings.isEmpty(trackingCategoryID2)) {
      // Without tracking categories, Periods must be between 1 and 11 and a Timeframe must be set.
      // Periods of 3 gives 2+3 = 5 Label columns, while Periods of 12 or 0 fails.
      if ((periods > 0) && (periods < 12) && !Strings.isEmpty(timeframe)) {
        numCols = 2 + periods;
      }
      else {
        throw ExceptionFactory.create(new ApiException.Builder()
              .category(ErrorCode.SQL).code(393219)
              .message("Must set a valid value for one of the following: trackingCategoryId, trackingCategoryId2, Periods + Timeframe")
              .property("exception.required_columns", "trackingCategoryId,trackingCategoryId2,Periods,Timeframe")
           .build());
      }
    }
    else
    {
      // With at least one tracking category, the column count comes from the rows that the query
      // finds.
      numCols = countTrackingRows(trackingCategoryID, trackingCategoryID2, tenantID);
    }

    String schemaFile = buildScript(numCols, trackingCategoryID, trackingCategoryID2, periods, timeframe, tableName, tenantID);

    if (outputFormat == 1) {
      // The file is written in CREATE mode, and its full path is returned as SchemaFile.
      FileWriter.write(ctx, schemaFile, p_fullFlatFileName, FileWriter.CREATE, false);
      ctx.setOutput("SchemaFile", p_fullFlatFileName);
    } else if (outputFormat == 2) {
      ctx.setOutput("FileData", Strings.encodeBytes(schemaFile));
    } else if (outputFormat == 3) {
      // The stream is closed in finally even when the write fails, and any error from close is
      // dropped so the write error is the one reported.
      try { 		    	
        if (filestream != null) {
          filestream.write(Strings.toBytes(schemaFile)); 
        }
      } catch (IOException ex) {
        throw ExceptionFactory.wrap(ex);
      } finally {
        try {
          filestream.close();
        } catch (Exception exFile) {}
      }
    }

    ctx.setOutput("Success", "True");
          
    // Publishes the outputs set above.
    ctx.push();    

  }
// execute  
  
  private int countTrackingRows(String p_trackingCategoryID, String p_trackingCategoryID2, String p_tenantID) throws CommandException {
    // The connection is read from the inherited context field, which initialize set in execute.
    Connection2 conn = (Connection2)context.get("connection");
    int catOneCount = 0;
    int catTwoCount = 0;
    PreparedQuery schemaContext = null;

    // single quotes are doubled so the values stay inside their SQL literals
    StringBuilder commandText = new StringBuilder(Strings.format("SELECT TrackingCategoryId FROM TrackingCategories WHERE TrackingCategoryId IN ('{0}'", new String[] { p_trackingCategoryID.replace("'", "''") }));
    
    // The IN list holds one or two ids. If only the second id is set, the first slot is an empty
    // literal, so every row found counts toward the second category.
    if (!Strings.isEmpty(p_trackingCategoryID2)) {
      commandText.append(", '" + p_trackingCategoryID2.replace("'", "''") + "')");
    }
    else {
      commandText.append(")");
    }
    
    if (!Strings.isEmpty(p_tenantID)) {
      commandText.append(" AND TenantId='" + p_tenantID.replace("'", "''") + "'");
    }

    QueryResult rs = null;

    try {
      schemaContext = conn.getProvider().prepare(conn, QueryPlanner.REWRITE, commandText.toString());
      // The query runs with the parameters stored in the context under "parameters".
      rs = schemaContext.execute((ParameterList)context.get("parameters"));

      rs.open();

      while (rs.next()) {
        // A row whose id equals the first category counts for category one; any other row counts
        // for category two.
        if (Strings.isEqual(rs.getValue(0).toString(), p_trackingCategoryID)) {
          catOneCount++;
        }
        else
        {
          catTwoCount++;
        }
      }
    } catch (Exception ex) {
      throw ExceptionFactory.wrap((Throwable)ex);
    }

    // Each count gets one added before they are multiplied. For example, 3 rows for the first
    // category and 4 for the second give (3+1)*(4+1)+2 = 22; a single category with 3 rows gives
    // 4*1+2 = 6.
    catOneCount++;
    catTwoCount++;

    return catOneCount * catTwoCount + 2;
  }

  
  /**
   * Builds the script text in this order: the info block with ID, Label1 to LabelN and AccountId,
   * then the optional inputs, then fixed and optional settings, and last a GET script that maps
   * ColumnValue i onto Label i.
   */
  private static String buildScript(int p_intColCount, String p_trackingCategoryID, String p_trackingCategoryID2, int p_intPeriods, String p_timeframe, String tableName, String p_tenantID) {
    StringBuilder schemaBuilder = new StringBuilder();
    // The report title is XML-escaped because it comes straight from the ReportName input.
    schemaBuilder.append("<api:script xmlns:api=\"http://engine.example/ns?v1\" xmlns:xs=\"http://www.vendor.example/ns/rsbscript/2\" xmlns:other=\"http://engine.example/other?v1\">\n" +
      "  <api:info desc=\"A dynamically generated Profit and Loss report.\" title=\"" + Strings.escapeXml(tableName) + "\">\n" +
      "    <attr  name=\"ID\"                  key=\"true\"                  readonly=\"true\"                                    xs:type=\"integer\"                        desc=\"The row number.\" />");

    for (int i = 1; i <= p_intColCount; i++) {
      schemaBuilder.append("\n    <attr  name=\"Label" + i + "\""
        + "                                          readonly=\"true\""
        + "                                    xs:type=\"string\""
        + "                         desc=\"The Label column of the ProfitAndLossStandard report.\" />");
    }

    schemaBuilder.append("\n    <attr name=\"AccountId\""
      + "                              readonly=\"true\""
      + "    reference=\"[Accounts].[AccountId]\""
      + "    xs:type=\"string\""
      + "                             desc=\"The ID of the row's account from the ProfitAndLossStandard report.\" />\n" +
      "    <input name=\"FromDate\"                       required=\"false\"                                                  xs:type=\"datetime\"                         desc=\"Show all payable invoices from this date for contact.\" />\n" +
      "    <input name=\"ToDate\"                         required=\"false\"                                                  xs:type=\"datetime\"                         desc=\"Show all payable invoices to this date for the contact.\" />\n" +
      "    <input name=\"TrackingOptionID\"               required=\"false\"                                                  xs:type=\"string\"                           desc=\"If you specify this parameter in addition to the trackingCategoryID then just one option will be returned (i.e. 1 column only)\" />\n" +
      "    <input name=\"TrackingOptionID2\"              required=\"false\"                                                  xs:type=\"string\"                           desc=\"If you specify this parameter in addition to a second trackingCategoryID then just one option will be returned combined with the option/s from the first tracking category.\" />\n" +
      "    <input name=\"PaymentsOnly\"                   required=\"false\"                                                  xs:type=\"boolean\"                          desc=\"Set this to true to get cash transactions only.\" />\n" +
      "    <input name=\"StandardLayout\"                 required=\"false\"                                                  xs:type=\"boolean\"                          desc=\"If you set this parameter to true then no custom report layouts will be applied to response.\" />\n");

    // The TenantId pseudocolumn is declared only when no tracking category is given, which is the
    // Periods and Timeframe path.
    if (Strings.isEmpty(p_trackingCategoryID)
    && Strings.isEmpty(p_trackingCategoryID2)) {
      schemaBuilder.append("    <attr  name=\"TenantId\"                       required=\"false\"                                                  xs:type=\"string\" ispseudocolumn=\"true\"   desc=\"The ID of the tenant to query instead of the connection tenant\" />\n");
    }

    schemaBuilder.append("  </api:info>\n");
    schemaBuilder.append("\n  <api:set attr=\"Resource\" value=\"ProfitAndLoss\" />\n  <api:set attr=\"TitleRepeatElement\" value=\"Response/Reports/Report/Rows/Row\" />\n  <api:set attr=\"RowsRepeatElement\" value=\"/Response/Reports/Report/Rows/Row/Rows/Row\" />");

    // Each optional setting is emitted only when its input is non-empty, or for Periods only when
    // it is positive. String values are XML-escaped.
    if (!Strings.isEmpty(p_trackingCategoryID)) {
      schemaBuilder.append("\n  <api:set attr=\"TrackingCategoryID\" value=\"" + Strings.escapeXml(p_trackingCategoryID) + "\" />");
    }

    if (!Strings.isEmpty(p_trackingCategoryID2)) {
      schemaBuilder.append("\n  <api:set attr=\"TrackingCategoryID2\" value=\"" + Strings.escapeXml(p_trackingCategoryID2) + "\" />");
    }

    if (p_intPeriods > 0) {
      schemaBuilder.append("\n  <api:set attr=\"Periods\" value=\"" + p_intPeriods + "\" />");
    }

    if (!Strings.isEmpty(p_timeframe)) {
      schemaBuilder.append("\n  <api:set attr=\"Timeframe\" value=\"" + Strings.escapeXml(p_timeframe) + "\" />");
    }

    if (!Strings.isEmpty(p_tenantID)) {
      schemaBuilder.append("\n  <api:set attr=\"TenantId\" value=\"" + Strings.escapeXml(p_tenantID) + "\" />");
    }

    schemaBuilder.append("\n\n  <api:script method=\"GET\">\n    <api:call op=\"xeroadoReports\" out=\"toout\">");

    // The loop bound matches the Label loop above, so every declared Label column gets a value,
    // with def() as its fallback.
    for (int i = 1; i <= p_intColCount; i++) {
      schemaBuilder.append("\n      <api:set attr=\"Label" + i + "\" value=\"[ColumnValue" + i + " | def()]\" />");
    }

    schemaBuilder.append("\n      <api:set attr=\"AccountId\" value=\"[AttributeValue | def()]\" />\n      <api:push item=\"toout\" />\n    </api:call>\n  </api:script>\n</api:script>");

    return schemaBuilder.toString();
  }
// buildScript
}
// class ProfitAndLossSchema
