package BeldeRen;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Listener for tracing events in an XML format
 */
public class XmlTraceListener extends TraceListenerBase
{

  // The current XML writer
  private XmlWriter xmlWriter;
  // The current trace node object
  private TraceNode traceNode;

  /**
   * Constructor for XmlTraceListener
   * 
   * @param expr
   *          passed on to the base listener
   * @param folder
   *          passed on to the base listener
   * @param b
   *          passed on to the base listener
   */
  public XmlTraceListener(int expr, String folder, boolean b)
  {
    super(expr, folder, b);
  }

  /**
   * Opens a trace operation for a query with extra attributes
   * 
   * @param query
   *          The query object (if applicable)
   * @param text
   *          The content of the trace statement
   * @param attal
   *          Array of attribute names
   * @param attav
   *          Array of attribute values
   * @throws Exception
   *           Any exception may occur
   */
  @Override
  protected void traceQuery(final Operation query, String text, final String[] attal, final String[] attav) throws Exception
  {
    // Delegates with no container, so the traced container is derived from the query.
    traceQuery(query, null, text, attal, attav);
  }

  /**
   * Opens a trace operation for a query
   * 
   * @param query
   *          The query object (if applicable)
   * @param text
   *          The content of the trace statement
   * @throws Exception
   *           Any exception
   */
  @Override
  protected void traceQueryText(final Operation query, String text) throws Exception
  {
    traceQueryText(query, null, text);
  }

  /**
   * Trace query for slice method
   * 
   * @param query
   *          The query object
   * @param text
   *          The text to trace
   * @param sliceNum
   *          The slice number
   * @throws Exception
   *           may throw any exception
   */
  @Override
  protected void traceSliceQuery(final Operation query, String text, int sliceNum) throws Exception
  {
    // The slice number becomes a "slice" attribute on the op element.
    traceQuery(query, null, text, new String[] { "slice" }, new String[] { Strings.fromInt(sliceNum) });
  }

  /**
   * Provides general container trace text
   * 
   * @param query
   *          The container to go with the trace statement
   * @param text
   *          The content of the trace statement
   * @throws Exception
   *           May throw any exception
   */
  @Override
  protected void traceContainer(final Container query, String text) throws Exception
  {
    // Container traces pass no operation; the container itself is written as the query element.
    traceQueryText(null, query, text);
  }

  /**
   * Opens a trace operation with only a message text
   * 
   * @param text
   *          The content of the trace statement
   * @throws Exception
   *           May throw any exception
   */
  @Override
  protected void traceMessage(String text) throws Exception
  {
    // A bare message still opens an op element and a trace node, which traceEnd must close.
    traceQueryText(null, null, text);
  }

  /**
   * Completes the current trace operation - writes the result set or the
   * error and the execution time, then closes the operation
   * 
   * @param error
   *          The exception if applicable
   * @param reader
   *          The reader if applicable
   * @throws Exception
   *           May throw any exception
   */
  @Override
  protected void traceEnd(Exception error, final ResultSet reader) throws Exception
  {
    // All writer access goes through lock, since interleaved element calls from two threads would
    // break the XML nesting.
    synchronized (lock)
    {
      // With no open operation there is nothing to close, so unmatched traceEnd calls are ignored.
      if (traceNode == null)
        return;
      try
      {
        if ((reader != null) && (error == null))
        { // a reader is present and execution was fine
          // Result sets are written only for nodes of the expected kind.
          if (traceNode.getKind() == expected)
            writeResultSet(reader);
        }
        else if (error != null)
        { // the operation failed
          String stackTrace = Strings.stackTrace(error);

          // An exception with an empty stack trace writes no exception element.
          if (!Strings.isEmpty(stackTrace))
          {
            xmlWriter.startElement("exception", "");
            xmlWriter.writeAttribute("type", "", error.toString());
            xmlWriter.writeText(stackTrace);
            xmlWriter.endElement();
          }
        }
        String time = elapsedTime();
        if (!Strings.isEmpty(time) && hasTiming())
          xmlWriter.writeElement("execution_time", "", time);

        // Closes the op element opened by traceQuery.
        xmlWriter.endElement();
      }
      catch (Exception e1)
      {
        // Any write failure abandons the document: the writer is aborted, abort errors are
        // ignored, and the next trace call opens a fresh writer.
        try
        {
          xmlWriter.abort();
        }
        catch (Exception e2)
        {
        }
        xmlWriter = null;
      }
      // The node is popped even after a failure, keeping node depth matched with opened
      // operations.
      traceNode = traceNode.parent();
      if (traceNode == null)
        readingResult = true; // no open operation left: later entries
                              // belong to reading the result
    }
  }

  /**
   * Provides any kind of trace message
   * 
   * @param message
   *          The content of the trace statement
   * @param type
   *          The message type
   * @throws Exception
   *           May throw any exception
   */
  @Override
  protected void traceMessage(String message, MessageType type) throws Exception
  {
    traceMessage(message, type, -1);
  }

  /**
   * Provides a slice trace statement
   * 
   * @param sliceNum
   *          the slice number
   * @param message
   *          The content of the trace statement
   * @throws Exception
   *           May throw any exception
   */
  @Override
  protected void traceSlice(int sliceNum, String message) throws Exception
  {
    traceMessage(message, MessageType.SLICE, sliceNum);
  }

  /**
   * Provide the statement level evaluation result
   * 
   * @param result
   *          The result of the evaluation
   * @param level
   *          The level that was pushed for the evaluation
   * @throws Exception
   *           May throw any exception
   */
  @Override
  protected void traceEvaluation(EvaluationResult result, Rank level) throws Exception
  {
    synchronized (lock)
    {
      // Evaluation results are written only inside an open trace document.
      if (xmlWriter == null)
        return;
      xmlWriter.startElement("Query_Evaluation_Result", "");
      xmlWriter.writeElement("Pushing_Level", "", level.toString());
      // Ranked elements take precedence; the unranked list is used only when no ranking exists.
      Hashtable m_unsupportedElements = result.getRankedElements();
      if (m_unsupportedElements == null)
      {
        List unsupportedElements = result.getUnsupportedElements();
        // With neither list, only the pushing level is written.
        if (unsupportedElements == null)
        {
          xmlWriter.endElement();
          return;
        }
        xmlWriter.startElement("Unsupported_Elements", "");
        writeUnsupportedElements(unsupportedElements, new HashSet<Object>());
        xmlWriter.endElement();
      }
      else
      {
        // One encountered set spans all ranks, so an element listed under several ranks is written
        // only under the first rank enumerated, and Hashtable key order is unspecified.
        HashSet encountered = new HashSet();
        Enumeration ranks = m_unsupportedElements.keys();
        while (ranks.hasMoreElements())
        {
          // For each rank
          Rank rank = (Rank) ranks.nextElement();
          xmlWriter.startElement("Unsupported_Elements", "");
          if (!briefOutput)
            xmlWriter.writeAttribute("rank", "", rank.toString());
          writeUnsupportedElements((List) m_unsupportedElements.get(rank), encountered);
          xmlWriter.endElement();
        }
      }
      xmlWriter.endElement();
    }
  }

  /**
   * Provides the list of parameters for the given query
   * 
   * @param query
   *          the query related to the parameters
   * @throws Exception
   *           May throw any exception
   */
  @Override
  protected void traceParameters(final Operation query) throws Exception
  {
    ParameterList parameters = query.getParameters();
    // An empty parameter list writes nothing, not even an empty Parameters element.
    if (parameters == null || parameters.size() == 0)
      return;
    synchronized (lock)
    {
      if (xmlWriter == null)
        return;
      try
      {
        xmlWriter.startElement("Parameters", "");
        for (Parameter p : parameters)
        {
          xmlWriter.startElement("Parameter", "");
          // The finally blocks close each element even if a value fails to write, so the nesting
          // stays balanced.
          try
          {
            xmlWriter.writeElement("Name", "", p.getName());
            xmlWriter.writeElement("Value", "", p.getValue());
          }
          finally
          {
            xmlWriter.endElement();
          }
        }
      }
      finally
      {
        xmlWriter.endElement();
      }
    }
  }

  /**
   * Reset the flag that indicates that the result is being read
   */
  @Override
  public void resetFlag()
  {
    // Later entries are marked as query execution again.
    readingResult = false;
  }

  /**
   * Completes the XML output and returns the output string
   * 
   * @return the XML output string
   */
  @Override
  public String getTraceOutput()
  {
    // An empty string is returned when no trace was started or closing the root fails.
    String xmlOutput = "";
    synchronized (lock)
    {
      if (xmlWriter == null)
        return xmlOutput;
      try
      {
        // Closes the root element opened when the writer was created.
        xmlWriter.endElement();
      }
      catch (Exception e1)
      {
        try
        {
          xmlWriter.abort();
        }
        catch (Exception e2)
        {
        }
        xmlWriter = null;
        return xmlOutput;
      }
      // With an output file the whole file is returned, including output from earlier writers,
      // since the file is opened for appending; a read failure yields an empty string.
      if (!Strings.isEmpty(outputFile))
      {
        try
        {
          xmlOutput = Strings.readFile(outputFile);
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        xmlOutput = xmlWriter.toXml();
      }
      xmlWriter = null; // the root is closed: later tracing starts a new one
    }
    return xmlOutput;
  }

  /**
   * Close the current trace writer
   * 
   * @throws Exception
   *           If an exception occurs while the writer is in use
   */
  @Override
  public void closeWriter() throws Exception
  {
    synchronized (lock)
    {
      if (xmlWriter == null)
        return;
      // Aborting discards the open document; the next trace call opens a new writer and root
      // element.
      xmlWriter.abort();
      xmlWriter = null;
    }
  }

  /**
   * Open a new writer, appending to the output file if one is set
   * 
   * @throws Exception
   *           - May throw any exception
   */
  private void openWriter() throws Exception
  {
    xmlWriter = new XmlWriter();
    // The XML declaration is left out, so documents appended to one file carry none.
    xmlWriter.setOption("IncludeXMLDeclaration=false");
    if (!Strings.isEmpty(outputFile))
    {
      Strings.ensureFile(outputFile);
      xmlWriter.setOption("CloseStream=true");
      // Append mode keeps earlier trace output in the file.
      xmlWriter.setOutput(new FileOutputStream(outputFile, true));
    }
  }

  private void pushNode(final Container query, String text)
  {
    // The first node becomes the root and later ones are pushed under the current node; opCount is
    // incremented first, so the op written next reads the same id.
    if (traceNode == null)
      traceNode = new TraceNode(query, text, ++opCount);
    else
      traceNode = traceNode.push(query, text, ++opCount);
  }

  private void writeCommonAttributes(String messageText)
  {
    xmlWriter.writeAttribute("id", "", Strings.fromInt(opCount));
    xmlWriter.writeAttribute("desc", "", messageText);
    // The phase shows whether traceEnd has closed the outermost operation since the last reset.
    xmlWriter.writeAttribute("phase", "", readingResult ? "reading result" : "query execution");
    // Impact is written only when it differs from the default and impact output is enabled.
    if (impact != defaultImpact && hasImpact())
      xmlWriter.writeAttribute("impact", "", impact.toString());

  }

  private void traceQueryText(final Operation query, final Container container, String text) throws Exception
  {
    traceQuery(query, container, text, new String[0], new String[0]);
  }

  private void traceQuery(final Operation query, final Container container, String text, final String[] attributeNames,
      final String[] attributeValues) throws Exception
  {
    Container dest = container;
    // An explicit container wins; otherwise it is taken from the query, and with neither no query
    // element is written.
    if (dest == null && query != null)
      dest = containerOf(query);
    synchronized (lock)
    {
      if (xmlWriter == null)
      { // Writer wasn't open yet
        // The first trace call opens the writer and the root element, and restarts the phase at
        // query execution.
        openWriter();
        resetFlag(); // start with "query execution"
        xmlWriter.startElement(rootElement, "");
      }

      // The node is pushed before the op element opens, so traceEnd pops exactly one node per op.
      pushNode(dest, text);

      xmlWriter.startElement("op", "");
      // Common attributes come first, then the caller's pairs; attributeValues must be at least as
      // long as attributeNames or the loop throws.
      writeCommonAttributes(text);

      // Specific attributes for that type of event
      for (int i = 0; i < attributeNames.length; i++)
        xmlWriter.writeAttribute(attributeNames[i], "", attributeValues[i]);

      if (dest != null)
      { // If query / table
        xmlWriter.writeElement("query", "", dest.toString());
      }

    }
  }

  private void traceMessage(String messageText, MessageType type, int sliceNum)
  {
    // Empty messages, and messages with no open document, are dropped.
    if (Strings.isEmpty(messageText))
      return;
    synchronized (lock)
    {
      if (xmlWriter == null)
        return;

      // Slice messages carry their ordinal as an attribute.
      if (type.equals(MessageType.SLICE))
      {
        xmlWriter.startElement("slice", "");
        xmlWriter.writeAttribute("ordinal", "", Strings.fromInt(sliceNum));
        xmlWriter.writeText(messageText);
        xmlWriter.endElement();
        return;
      }
      String elementName = null;
      // Other message types get no element name and are dropped.
      if (type.equals(MessageType.INFO) || type.equals(MessageType.COMMENTS))
        elementName = "info";
      else if (type.equals(MessageType.ACTION))
        elementName = "action";
      else if (type.equals(MessageType.WARNING))
        elementName = "warning";

      if (elementName != null)
        xmlWriter.writeElement(elementName, "", messageText);
    }
  }

  private void writeSchema(ColumnInfo[] schema)
  {
    // Each Column and the Schema element are closed in finally blocks, so a failing getter leaves
    // the nesting balanced.
    try
    {
      xmlWriter.startElement("Schema", "");
      for (int i = 0; i < schema.length; i++)
      {
        ColumnInfo col = schema[i];
        xmlWriter.startElement("Column", "");
        try
        {
          xmlWriter.writeElement("TableName", "", col.getTableName());
          xmlWriter.writeElement("TableAlias", "", col.getTableAlias());
          xmlWriter.writeElement("ColumnName", "", col.getColumnName());
          xmlWriter.writeElement("ColumnAlias", "", col.getColumnAlias());
        }
        finally
        {
          xmlWriter.endElement();
        }
      }
    }
    finally
    {
      xmlWriter.endElement();
    }
  }

  /**
   * Only the schema is written; row values are not traced.
   */
  private void writeResultSet(final ResultSet reader) throws Exception
  {
    ColumnInfo[] schema = reader.getSchema();
    try
    {
      xmlWriter.startElement("ResultSet", "");
      writeSchema(schema);
    }
    catch (Exception e)
    {
      // Failures are wrapped with a tracing-specific message, and the finally still closes the
      // ResultSet element.
      throw ExceptionFactory.wrap(e, new ApiException(393217,
          "[Tracing info] Getting result set while tracing has been interrupted by exception."));

    }
    finally
    {
      xmlWriter.endElement();
    }
  }

  private void writeUnsupportedElements(List<Object> unsupportedElements, HashSet<Object> encountered) throws Exception
  {
    ValueConverter sqlRenderer = ValueConverter.getInstance();
    Iterator elements = unsupportedElements.iterator();
    while (elements.hasNext())
    {
      Object element = elements.next();
      // Elements already written, possibly under another rank, are skipped.
      if (encountered.contains(element))
      {
        // Already written
        continue;
      }
      encountered.add(element);
      String elementSql = toSql(element, sqlRenderer);
      // Elements that toSql cannot render are skipped but still count as encountered.
      if (elementSql != null)
      {
        xmlWriter.startElement("element", "");
        xmlWriter.writeElement("SQL", "", elementSql);
        if (!briefOutput)
        { // include the object itself unless the output is brief
          xmlWriter.writeElement("Object", "", element.toString());
        }
        xmlWriter.endElement();
      }
    }
  }

}
