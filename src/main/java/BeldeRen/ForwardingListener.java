package BeldeRen;

/**
 * <p>A forwarding XML event listener.</p>
 *
 * <p>Forwards parser events to an optional listener.</p>
 */
public class ForwardingListener implements XmlHandler
{
    private XmlParser parser = null;
    private XmlEventListener listener = null;

    /**
     * Creates a new ForwardingListener instance with no listener specified.
     */
    public ForwardingListener()
    {
        // With no listener, every event is dropped.
        this(null);
    }

    /**
     * Creates a new ForwardingListener instance.
     *
     * @param listener A listener to forward events to.
     */
    public ForwardingListener(XmlEventListener listener)
    {
        this(listener, null);
    }

    /**
     * Creates a new ForwardingListener instance.
     *
     * @param listener A listener to forward events to.
     * @param context The object given to the parser, or null to use this instance.
     */
    public ForwardingListener(XmlEventListener listener, Object context)
    {
        this.listener = listener;

        try
        {
            // The parser reports to this instance, so its events pass through the forwarding
            // methods below. The context defaults to this.
            this.parser = new XmlParser(this, context == null ? this : context);
            // Lenient mode covers only the configuration calls. It is switched off below before
            // any parsing.
            this.parser.lenient = true;
            this.parser.setNamespaceAware(false);
            this.parser.setMode(0);
            this.parser.setPrefix("");
            this.parser.setBaseUri("");
        }
        catch (EngineCheckedException ex)
        {
        }

        // Parsing through this instance runs non-lenient.
        this.parser.lenient = false;
    }

    /**
     * Unescapes the specified string with the underlying parser.
     *
     * @param text The string to convert.
     * @return A converted XML string.
     */
    public String convert(String text)
    {
        try
        {
            // The checked exception is wrapped in the unchecked EngineException, so convert
            // declares none.
            return this.parser.unescape(text);
        }
        catch (EngineCheckedException ex)
        {
            throw new EngineException(ex);
        }
    }

    @Override
    public void elementOpened(String first, String second, int number, String third)
    {
        // Each callback forwards only when a listener is set; otherwise the event is ignored.
        if (this.listener != null) this.listener.elementOpened(first, second, number, third);
    }

    @Override
    public void processingInstruction(String first, String second, String third)
    {
        if (this.listener != null) this.listener.processingInstruction(first, second, third);
    }

    @Override
    public void startDocument()
    {
        if (this.listener != null) this.listener.startDocument();
    }

    @Override
    public void elementClosed(String first, String second, int number, String third)
    {
        if (this.listener != null) this.listener.elementClosed(first, second, number, third);
    }

    @Override
    public void errorReported(int code, String message)
    {
        if (this.listener != null) this.listener.errorReported(code, message);
    }

    @Override
    public void attributeSeen(String name, String value)
    {
        if (this.listener != null) this.listener.attributeSeen(name, value);
    }

    @Override
    public void entityDeclared(String first, String second, String third, String fourth)
    {
        if (this.listener != null) this.listener.entityDeclared(first, second, third, fourth);
    }

    @Override
    public void entityReference(String first, String second, String third)
    {
        if (this.listener != null) this.listener.entityReference(first, second, third);
    }

    @Override
    public void notationDeclared(String first, String second, String third)
    {
        if (this.listener != null) this.listener.notationDeclared(first, second, third);
    }

    @Override
    public void textSeen(String text)
    {
        if (this.listener != null) this.listener.textSeen(text);
    }

    @Override
    public void elementDeclared(String first, String second, String third, String fourth)
    {
        if (this.listener != null) this.listener.elementDeclared(first, second, third, fourth);
    }

    @Override
    public void locatedEvent(int kind, String first, int number, String second, String third, String fourth, String fifth, int number2)
    {
        if (this.listener != null) this.listener.locatedEvent(kind, first, number, second, third, fourth, fifth, number2);
    }
}
