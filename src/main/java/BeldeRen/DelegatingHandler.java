/*
 * Wraps a Translator and relays its events to an optional TranslatorHandler. The constructor
 * builds the Translator with this object as its event sink and then applies a fixed set of
 * settings. loadSchema and translate pass straight through to it and turn EngineCheckedException
 * into the unchecked EngineException. Each TranslatorEvents callback forwards its arguments
 * unchanged when a handler is set and does nothing otherwise.
 */
package BeldeRen;

public class DelegatingHandler implements TranslatorEvents  {

    /**
     * Created once in the three-argument constructor, which the other two constructors reach;
     * every schema load and translation goes through this one instance.
     */
    private Translator parser = null;
    /**
     * May be null, as the no-argument constructor leaves it; the callbacks then drop their events.
     */
    private TranslatorHandler handler = null;
    
    
    public DelegatingHandler()
    {
        this(null);
    }
    
    public DelegatingHandler( TranslatorHandler handler )
    {
        this(handler, null);
    }

    /**
     * The Translator's second argument is delegate, or this object when delegate is null.
     */
    public DelegatingHandler( TranslatorHandler handler, Object delegate )
    {
        this.handler = handler;
        
        try {
            parser = new Translator(this, (delegate != null) ? delegate : this );
            // initializing is true only while the settings below are applied. The reset after the
            // try block sits outside it, so the flag is cleared even when a setter throws and the
            // remaining settings are skipped.
            parser.initializing = true;
            parser.setStrict(false);
            parser.setInputFormat(0);
            parser.setInputData("");
            parser.setOutputFormat(0);
            parser.setLineFormat(0);
            parser.setTrim(true);
            parser.setSchemaFormat(2);
            parser.setEncodingMode(0);
            parser.setValidationMode(0);
            parser.setOutputFile("");
            parser.setInputFile("");
            parser.setOutputMode(0);
            parser.setFormatVersion(3);
            parser.setTimeout(60);
        } catch( EngineCheckedException handled ) {
        }
        parser.initializing = false;
    }
    
    /**
     * Wraps the schema text in a Message before adding it. An EngineCheckedException is rethrown
     * inside EngineException, so callers need no throws clause.
     */
    public void loadSchema( String input )
    {
        try {
            parser.addSchema( new Message(input) );
        } catch( EngineCheckedException exception ) {
            throw new EngineException( exception );
        }
    }

    /**
     * Works like the string overload, but builds the Message from four separate parts.
     */
    public void loadSchema( int messageStuff, String siteId, String fileLabel, String msgId )
    {
        try {
            parser.addSchema( new Message(messageStuff, siteId, fileLabel, msgId) );
        } catch( EngineCheckedException exception ) {
            throw new EngineException( exception );
        }
    }
    
    /**
     * Uses the same exception wrapping as loadSchema and returns the Translator's result as is.
     */
    public String translate( String input )
    {
        try {
            return parser.translate(input);
        } catch( EngineCheckedException exception ) {
            throw new EngineException( exception );
        }
    }

    /**
     * Serves as the pattern for every callback below: arguments reach the handler exactly as
     * received, and the null check is the only logic.
     */
    @Override
    public void onHeader(String tagContent, String tagGroup, String tagName, int length, String data)
    {
        if( handler != null )
        {
            handler.onHeader(tagContent, tagGroup, tagName, length, data);
        }
    }

    @Override
    public void onText(int tagId, String data)
    {
        if( handler != null )
        {
            handler.onText(tagId, data);
        }
    }

    @Override
    public void onBinary(String tagId, int length, String hexData)
    {
        if( handler != null )
        {
            handler.onBinary(tagId, length, hexData);
        }
    }

    @Override
    public void onTagValue( int tagId, String tagValue )
    {
        if( handler != null )
        {
            handler.onTagValue(tagId, tagValue);
        }
    }

    @Override
    public void onTagValueEnd( int tagId, String tagValue )
    {
        if( handler != null )
        {
            handler.onTagValueEnd(tagId, tagValue);
        }
    }

    /**
     * valueBytes is passed as the same array reference, so the handler sees and can modify the
     * caller's bytes. The boolean arrays in onGroupData and onSchemaData pass through the same
     * way.
     */
    @Override
    public void onTypedValue( int tagId, String unitOfMeasure, int precision, String tagName, String tagValue, byte[] valueBytes )
    {
        if( handler != null )
        {
            handler.onTypedValue(tagId, unitOfMeasure, precision, tagName, tagValue, valueBytes);
        }
    }

    @Override
    public void onProperty( String tagName, String tagValue, String tagGroup )
    {
        if( handler != null )
        {
            handler.onProperty(tagName, tagValue, tagGroup);
        }
    }
    
    @Override
    public void onTupleText( int tagId, String tagName, String tagValue )
    {
        if( handler != null )
        {
            handler.onTupleText(tagId, tagName, tagValue);
        }
    }

    @Override
    public void onGroupStart( int tagId, String tagName, int numberOfReps, String groupContentName )
    {
        if( handler != null )
        {
            handler.onGroupStart( tagId, tagName, numberOfReps, groupContentName);
        }
    }

    @Override
    public void onGroupValue(int tagId, String tagName, int invalidTag, String tagValue )
    {
        if( handler != null )
        {
            handler.onGroupValue(tagId, tagName, invalidTag, tagValue);
        }
    }

    @Override
    public void onGroupData(int tagId, String tagName, int invalidTag, String tagValue, boolean userRepeatValues[])
    {
        if( handler != null )
        {
            handler.onGroupData(tagId, tagName, invalidTag, tagValue, userRepeatValues);
        }
    }



    @Override
    public void onWarning(int type, String value) {
        if( handler != null )
        {
            handler.onWarning(type, value);
        }
    }
    
    @Override
    public void onError(int type, String value) {
        if( handler != null )
        {
            handler.onError(type, value);
        }
    }
    
    @Override
    public void onSchemaData(byte[] xmlSchemaData, String dateStr, String prefixStr, String rootStr, boolean arrays[]) {
        if( handler != null )
        {
            handler.onSchemaData(xmlSchemaData, dateStr, prefixStr, rootStr, arrays);
        }
    }

    @Override
    public void onSchemaPath(String xsdPath) {
        if( handler != null )
        {
            handler.onSchemaPath(xsdPath);
        }        
    }

    @Override
    public void onValidationError(String summary, String causedby, String level, String block, String errorType) {
        if( handler != null )
        {
            handler.onValidationError(summary, causedby, level, block, errorType);
        }
    }
}
