package BeldeRen;

/** A rewrite context made from another: the same connection and statement (none without one). */
public abstract class AbstractContext extends Context {
   protected AbstractContext(Context context) {
      super(context == null ? null : context.getConnection(), context == null ? null : context.getRoot());
   }
}
