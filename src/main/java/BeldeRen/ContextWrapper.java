package BeldeRen;

public class ContextWrapper extends AbstractContext {

    public ContextWrapper() {
        // Passes a null context to the base class.
        this(null);
    }

    public ContextWrapper(Context context) {
        super(context);
    }
}
