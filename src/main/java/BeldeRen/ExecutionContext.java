package BeldeRen;

/** What a running script has: the logger of its messages and the source it runs from. */
class ExecutionContext {
   public MessageLogger logger;
   public Source source = new Source();

   /** The script's source: its name. */
   static class Source {
      public String name;
   }
}
