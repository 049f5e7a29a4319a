package BeldeRen;

/** An open operation of the XML trace: its id and the operation it is nested in. */
public class TraceNode {
   private final int id;
   private final TraceNode parent;

   public TraceNode(Container container, String text, int id) {
      this(id, null);
   }

   private TraceNode(int id, TraceNode parent) {
      this.id = id;
      this.parent = parent;
   }

   public TraceNode push(Container container, String text, int id) { return new TraceNode(id, this); }

   public TraceNode parent() { return parent; }

   public int getKind() { return id; }
}
