package BeldeRen;

public class AS4ServerRequest extends ComponentBase
{
    private boolean usePrintWriter = true;
    private String responseToFile = "";
    private boolean responseToString = false;
    private String responseHeaders = "";
    private String responseBody = "";
    private String requestFile = "";
    private boolean updateOriginalSoapMessage = false;
    private boolean responseSent = false;
    private int responseCode = 0;

    private ServerEvents events = null;

    /**
     * Events are kept only when they implement ServerEvents. Otherwise every on* callback below
     * forwards nothing.
     */
    public AS4ServerRequest(Object events, Object owner)
    {
        super("AS4Server", events, owner);
        if ((events instanceof ServerEvents))
            this.events = ((ServerEvents)events);
    }

    @Override
    protected String handleProperty(PropertyRequest request)
      throws EngineCheckedException
    {
        // A read returns the value as text. A write stores it and falls through to the
        // empty-string return at the end. Unknown names go to the base class.
        if (request.isProperty("UsePrintWriter"))
        {
            if (request.isRead()) {
                return "" + this.usePrintWriter;
            }
            this.usePrintWriter = request.booleanValue();
        }
        else if (request.isProperty("responseToFile"))
        {
            if (request.isRead()) {
                return "" + this.responseToFile;
            }
            this.responseToFile = request.stringValue();
        }
        else if (request.isProperty("responseToString"))
        {
            if (request.isRead()) {
                return "" + this.responseToString;
            }
            this.responseToString = request.booleanValue();
            // Only true changes the output mode. Setting false later leaves the mode at 2.
            if (this.responseToString) {
                setOutputMode(2);
            }

        }
        else if (request.isProperty("responseHeaders"))
        {
            if (request.isRead()) {
                return "" + this.responseHeaders;
            }
            this.responseHeaders = request.stringValue();
        }
        else if (request.isProperty("responseBody"))
        {
            if (request.isRead()) {
                return "" + this.responseBody;
            }
            this.responseBody = request.stringValue();
        }
        else if (request.isProperty("RequestFile"))
        {
            if (request.isRead()) {
                return "" + this.requestFile;
            }
            this.requestFile = request.stringValue();
        }
        else if (request.isProperty("updateOriginalSoapMessage"))
        {
            if (request.isRead()) {
                return "" + this.updateOriginalSoapMessage;
            }
            this.updateOriginalSoapMessage = request.booleanValue();
        }
        else if (request.isProperty("responseCode"))
        {
            if (request.isRead()) {
                return "" + this.responseCode;
            }
            this.responseCode = request.intValue();
        }
        else
        {
            return super.handleProperty(request);
        }return "";
    }

    @Override
    protected void reset()
    {
        super.reset();
        // lastRequest and lastResponse are cleared after the base reset, so the next exchange
        // starts empty.
        this.lastRequest = "";
        this.lastResponse = "";
    }

    @Override
    public void onHeader(String field, String value) {
        // The base class sees a header before listeners do.
        super.onHeader(field, value);
        if (this.events != null)
            this.events.fireHeader(field, value);
    }

    @Override
    public void onPart(String id, String type, String name, String file) {
        // Parts and part data go the other way: listeners first, then the base class.
        if (this.events != null)
            this.events.firePart(id, type, name, file);
        super.onPart(id, type, name, file);
    }

    @Override
    public void onPartData(String id, String type, String name, byte[] data) {
        if (this.events != null)
            this.events.firePartData(id, type, name, data);
        super.onPartData(id, type, name, data);
    }

    @Override
    public void onError(int code, String description) {
        // Errors and authorization go only to listeners. The base class handler is not called.
        if (this.events != null)
            this.events.fireError(code, description);
    }

    @Override
    public void onAuthorization(String user, String[] values, String status, boolean[] accept) {
        // The accept array is passed by reference, so a listener's writes to it reach the caller.
        if (this.events != null)
            this.events.fireAuthorization(user, values, status, accept);
    }

    public void setEndpoint(String value)
    {
        applyEndpoint(value);
    }
}
