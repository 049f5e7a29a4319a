package BeldeRen;

import java.util.Vector;

/**
 * Keeps a stack of StackEntry objects, each built from a text plus the stack's case, default and
 * strict settings at push time. The top methods read the newest entry, while the All methods apply
 * one operation to every entry from the bottom up.
 */
public class MessageStack {
    private Vector<StackEntry> items;
    /**
     * -1 marks an empty stack; push and pop keep it equal to items.size() - 1.
     */
    private int top = -1;
    private boolean caseSensitive = true;
    private DefaultText defaultValue;
    private boolean strict;
    
    public MessageStack() {
        this.defaultValue = DefaultText.EMPTY_STRING;
        this.strict = false;
        this.items = new Vector<StackEntry>();
        this.top = -1;
    }
    
    public boolean isEmpty() {
        return this.top < 0;
    }
    
    public int depth() {
        return this.top + 1;
    }
    
    public void push(final String text) {
        this.items.add(new StackEntry(text, this.caseSensitive, this.defaultValue, this.strict));
        ++this.top;
    }
    
    /**
     * Closes the entry before removing it; if close throws, the entry stays and top is unchanged.
     * On an empty stack top is -1 and get throws, so callers check isEmpty first.
     */
    public void pop() throws CommandException {
        this.items.get(this.top).close();
        this.items.remove(this.top);
        --this.top;
    }
    
    /**
     * Like topValue and topText, this needs a non-empty stack.
     */
    public boolean isTopActive() {
        return this.items.get(this.top).isActive();
    }
    
    public String topValue() {
        return this.items.get(this.top).getValue();
    }
    
    public String topText() {
        return this.items.get(this.top).toString();
    }
    
    /**
     * If an entry throws, this loop and the others below stop there, leaving the entries above it
     * untouched.
     */
    public void setAll(final String s) throws CommandException {
        for (int i = 0; i <= this.top; ++i) {
            this.items.get(i).set(s);
        }
    }
    
    public void commitAll() throws CommandException {
        for (int i = 0; i <= this.top; ++i) {
            this.items.get(i).commit();
        }
    }
    
    /**
     * Passes the stack's strict setting with the text to each entry.
     */
    public void setAllWithFlag(final String text) throws CommandException {
        for (int j = 0; j <= this.top; ++j) {
            this.items.get(j).setWithFlag(text, this.strict);
        }
    }
    
    public void releaseAll() throws CommandException {
        for (int i = 0; i <= this.top; ++i) {
            this.items.get(i).release();
        }
    }
    
    public void replaceAll(final String text, final String replacement) throws CommandException {
        for (int i = 0; i <= this.top; ++i) {
            this.items.get(i).replace(text, replacement);
        }
    }
}
