package BeldeRen;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The archive tree engine behind DocumentWrapper: a zip archive (ArchiveCompressor) read from the file named by
 * setText or from a stream, its entries as the columns (reported to onWords when loaded), its comment as the content,
 * and a few view settings read and written by convert("Name[=value]").
 */
class TreeEngine extends ArchiveCompressor {
   public boolean loading;
   private final EngineCallbacks events;
   private final Map<String, String> view = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

   public TreeEngine(EngineCallbacks events, Object owner) {
      super(null, owner);
      this.events = events;
   }

   public void setValidating(boolean value) { view.put("Validating", "" + value); }
   public void setTitle(String value) { view.put("Title", value); }
   public void setTabSize(int value) { view.put("TabSize", "" + value); }
   public void setHeader(String value) { view.put("Header", value); }
   public void setFooter(String value) { view.put("Footer", value); }
   public void setVisible(boolean value) { view.put("Visible", "" + value); }

   @Override
   public void setText(String file) throws EngineCheckedException {
      super.setText(file);
      setFileName(file);
      compress();
   }

   @Override
   public void compress() throws EngineCheckedException {
      super.compress();
      String[] names = getColumns().stream().map(ColumnNode::getName).toArray(String[]::new);
      events.onWords(names, new boolean[names.length]);
   }

   public List<ColumnNode> getColumns() {
      Vector<ColumnNode> columns = new Vector<>();
      for (Object entry : getEntries()) {
         columns.add(new ColumnNode(((EntrySettings) entry).getCompressedName()));
      }
      return columns;
   }

   public String getContent() {
      return comment;
   }

   public String convert(String request) throws EngineCheckedException {
      PropertyRequest r = new PropertyRequest(request);
      String key = view.keySet().stream().filter(r::matches).findFirst().orElse(null);
      if (key == null) {
         return config(request);
      }
      if (r.isGet()) {
         return view.get(key);
      }
      view.put(key, r.getValue());
      return "";
   }

   public void dispose() throws EngineCheckedException {
      reset();
   }
}
