package BeldeRen;

import java.util.Hashtable;
import java.util.List;

/** The parts of a statement the data source could not take, by the level they could not be pushed to, or as one list. */
public class EvaluationResult {
   private final Hashtable<Rank, List<Object>> ranked;
   private final List<Object> unsupported;

   public EvaluationResult(Hashtable<Rank, List<Object>> ranked, List<Object> unsupported) {
      this.ranked = ranked;
      this.unsupported = unsupported;
   }

   public Hashtable<Rank, List<Object>> getMap() { return ranked; }
   public List<Object> getList() { return unsupported; }
   public Hashtable<Rank, List<Object>> getRankedElements() { return ranked; }
   public List<Object> getUnsupportedElements() { return unsupported; }
}
