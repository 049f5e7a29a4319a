/*
 * Implements TEXT_ENCODE: turns a string into bytes with a charset named in the second argument,
 * using ValueEncoder.
 */
package BeldeRen;

import java.nio.charset.Charset;

public class TextEncodeFunction extends AbstractFunction
{
    public TextEncodeFunction() {
        super("TEXT_ENCODE", -3, 2, 2);
    }
    
    @Override
    public Object evaluate(final EvalContext context, final Object[] params) throws Exception {
        this.checkArguments(params);
        // A null text or a null charset gives an empty byte array, not an error.
        if (isNull(params[0]) || isNull(params[1])) {
            return new byte[0];
        }
        if (!(params[0] instanceof String)) {
            throw ExceptionFactory.create(new ApiException.Builder().code(327684).message("TEXT_ENCODE requires a String as the first input.").build());
        }
        Charset charset = null;
        if (params[1] instanceof char[]) {
            // A char[] charset name is converted to a String and written back into params before
            // the check below.
            params[1] = new String((char[])params[1]);
        }
        if (params[1] instanceof String) {
            // Charset.forName throws for a name that is badly formed or not supported.
            charset = Charset.forName((String)params[1]);
        }
        else {
            throw ExceptionFactory.create(new ApiException.Builder().code(327684).message("TEXT_ENCODE requires a Charset name as the second input.").build());
        }
        final ValueEncoder blob = new ValueEncoder();
        return blob.encode(params[0], charset, new byte[0]);
    }
}
