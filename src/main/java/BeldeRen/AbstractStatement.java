package BeldeRen;

/** A statement rendered back to SQL from its parsed node; the context fills the {0} of the values it formats. */
abstract class AbstractStatement {
   protected Object node;
   protected Object context;

   public AbstractStatement init(Object node, Object context) {
      this.node = node;
      this.context = context;
      return this;
   }

   public abstract String toSql();
}
