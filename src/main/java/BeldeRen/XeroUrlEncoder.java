/*
 * Provides a static URL encoder plus an event listener whose handlers do nothing, except log,
 * which forwards to a delegate when one is set. encodeForUrl runs the text through a UrlCodec and
 * then rewrites a few characters of the encoded output.
 */
package BeldeRen;

public class XeroUrlEncoder extends BaseComponent implements EventListener
{
    private LogSink delegate;
    
    public static String encodeForUrl(String value) throws EngineCheckedException {
        // A new codec is built on every call, so calls share no state.
        final UrlCodec codec = new UrlCodec(null, new Object());
        byte[] input = Strings.toBytes(value);
        codec.setInput(input);
        codec.setMode(3);
        codec.setFlags(2);
        value = Strings.fromBytes(codec.encode());
        // Escape '*' and a trailing '.', and turn encoded spaces back into plain spaces
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); ++i) {
            final char ch = value.charAt(i);
            // An asterisk in the output is replaced by %2a, with lowercase hex, wherever it
            // appears.
            if (ch == '*') {
                sb.append("%2a");
            }
            else if (i < value.length() - 3 && ch == '%' && value.charAt(i + 1) == '2' && value.charAt(i + 2) == '0') {
                sb.append(' ');
                i += 2;
            }
            else if (i == value.length() - 1 && ch == '.') {
                sb.append("%2E");
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    @Override
    public void onDebug(final String msg) {
    }
    
    @Override
    public void onWarn(final String msg) {
    }
    
    @Override
    public void onEvent(final String msg, final String msg2, final String msg3, final boolean b) {
    }
    
    @Override
    public void onTrace(final String msg) {
    }
    
    /**
     * The only handler with behaviour; when no delegate is set, the message is dropped.
     */
    @Override
    public void log(final int level, final String msg) {
        if (this.delegate != null) {
            this.delegate.log(level, msg);
        }
    }
    
    @Override
    public void onArgs(final String s, final String[] array) {
    }
    
    @Override
    public void onInfo(final String msg) {
    }
    
    @Override
    public void onFinish(final String msg) {
    }
    
    @Override
    public void onStart(final String msg) {
    }
    
    @Override
    public void onPair(final String s, final String s2) {
    }
    
    @Override
    public void onRecord(final String msg, final String msg2, final String msg3, final boolean b) {
    }
    
    @Override
    public void onMessage(final String s, final String s2) {
    }
}
