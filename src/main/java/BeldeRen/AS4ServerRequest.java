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

    public AS4ServerRequest(Object paramObject1, Object paramObject2)
    {
        super("AS4Server", paramObject1, paramObject2);
        if ((paramObject1 instanceof ServerEvents))
            this.events = ((ServerEvents)paramObject1);
    }

    @Override
    protected String handleProperty(PropertyRequest paramPropertyRequest)
      throws EngineCheckedException
    {
        if (paramPropertyRequest.isProperty("UsePrintWriter"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.usePrintWriter;
            }
            this.usePrintWriter = paramPropertyRequest.booleanValue();
        }
        else if (paramPropertyRequest.isProperty("responseToFile"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.responseToFile;
            }
            this.responseToFile = paramPropertyRequest.stringValue();
        }
        else if (paramPropertyRequest.isProperty("responseToString"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.responseToString;
            }
            this.responseToString = paramPropertyRequest.booleanValue();
            if (this.responseToString) {
                setOutputMode(2);
            }

        }
        else if (paramPropertyRequest.isProperty("responseHeaders"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.responseHeaders;
            }
            this.responseHeaders = paramPropertyRequest.stringValue();
        }
        else if (paramPropertyRequest.isProperty("responseBody"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.responseBody;
            }
            this.responseBody = paramPropertyRequest.stringValue();
        }
        else if (paramPropertyRequest.isProperty("RequestFile"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.requestFile;
            }
            this.requestFile = paramPropertyRequest.stringValue();
        }
        else if (paramPropertyRequest.isProperty("updateOriginalSoapMessage"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.updateOriginalSoapMessage;
            }
            this.updateOriginalSoapMessage = paramPropertyRequest.booleanValue();
        }
        else if (paramPropertyRequest.isProperty("responseCode"))
        {
            if (paramPropertyRequest.isRead()) {
                return "" + this.responseCode;
            }
            this.responseCode = paramPropertyRequest.intValue();
        }
        else
        {
            return super.handleProperty(paramPropertyRequest);
        }return "";
    }

    @Override
    protected void reset()
    {
        super.reset();
        this.lastRequest = "";
        this.lastResponse = "";
    }

    @Override
    public void onHeader(String paramString1, String paramString2) {
        super.onHeader(paramString1, paramString2);
        if (this.events != null)
            this.events.fireHeader(paramString1, paramString2);
    }

    @Override
    public void onPart(String paramString1, String paramString2, String paramString3, String paramString4) {
        if (this.events != null)
            this.events.firePart(paramString1, paramString2, paramString3, paramString4);
        super.onPart(paramString1, paramString2, paramString3, paramString4);
    }

    @Override
    public void onPartData(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte) {
        if (this.events != null)
            this.events.firePartData(paramString1, paramString2, paramString3, paramArrayOfByte);
        super.onPartData(paramString1, paramString2, paramString3, paramArrayOfByte);
    }

    @Override
    public void onError(int paramInt, String paramString) {
        if (this.events != null)
            this.events.fireError(paramInt, paramString);
    }

    @Override
    public void onAuthorization(String paramString1, String[] paramArrayOfString, String paramString2, boolean[] paramArrayOfBoolean) {
        if (this.events != null)
            this.events.fireAuthorization(paramString1, paramArrayOfString, paramString2, paramArrayOfBoolean);
    }

    public void setEndpoint(String paramString)
    {
        applyEndpoint(paramString);
    }
}
