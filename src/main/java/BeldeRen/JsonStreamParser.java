/*
 * Turns a stream of JSON reader events into table rows on a CommandContext. Key events build a
 * slash-separated path in pathBuilder. When that path equals a root path or matches a wildcard
 * repeat path, an item opens on pathStack, and values whose paths appear in pathMappings become
 * its columns. emitOuterValue commits finished items as rows or hands them to an ItemHandler.
 * Callers set mappings and the handler first, then call initRootPaths, readSource and finishParse
 * in that order, or one parseWith method that runs all three; exceptions raised inside callbacks
 * are kept in lastError and rethrown by readSource or finishParse.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class JsonStreamParser extends JsonPathBase implements JsonReaderListener {
   public static int modeA;
   public static int modeB;
   public static int modeC;
   public static int modeD;
   public static int modeE;
   /**
    * Maps a path to the column name its value is stored under; it holds the copy made by
    * setPathMappings.
    */
   protected Hashtable pathMappings;
   protected boolean stripWhitespace;
   /**
    * Exact paths that open an item; initRootPaths appends to this list and never clears it.
    */
   protected ArrayList<String> rootPaths;
   /**
    * Paths containing the wildcard symbol; they are matched through findMatchingPath.
    */
   protected ArrayList<String> repeatPaths;
   protected ArrayList<String> excludedPaths;
   /**
    * When a value at one of these paths is emitted before the page flush, it becomes pageTrigger.
    */
   protected ArrayList<String> keyPaths;
   /**
    * Stack of concrete paths saved when the builder is switched to a repeat pattern;
    * popPendingElement restores the top one.
    */
   private final ArrayList<String> pendingNames;
   protected Hashtable nameElementMap;
   private boolean repeatPathEnabled;
   protected int inputFormat;
   protected boolean rawValues;
   private PathObserver observer;
   protected String pagePattern;
   protected boolean pageEnabled;
   protected boolean ignoreCase;
   protected boolean emitOuterValues;
   protected boolean autoFlush;
   protected ItemPathStack pathStack;
   /**
    * Value of the element now ending; it is reset on each new key so a container does not take a
    * child's value.
    */
   protected String currentValue;
   protected PathHashTable pathTable;
   protected PathBuilder pathBuilder;
   protected StringBuilder pathText;
   protected boolean hasPathMappings;
   protected boolean hasRepeatPaths;
   protected boolean wildcardMode;
   /**
    * Cache from a concrete path to the repeat path that matched it; paths that matched nothing are
    * not stored.
    */
   protected Hashtable resolvedRepeats;
   private boolean nameElementEnabled;
   protected String wildcardPrefix;
   /**
    * Set on an opening "[" and cleared by any later value or key; if it is still set at a close,
    * nothing arrived since the bracket.
    */
   protected boolean arrayPending;
   protected String pageTrigger;
   protected boolean pageFlushed;
   protected boolean outerValueSeen;
   protected CommandContext context;
   protected JsonEventReader jsonReader;
   protected ItemHandler itemHandler;
   private ValueDecoder escaper;
   protected boolean objectOpen;
   protected boolean arrayOpen;

   public JsonStreamParser(CommandContext commandContext) throws CommandException {
      this.pathMappings = null;
      this.stripWhitespace = true;
      this.rootPaths = new ArrayList<>();
      this.repeatPaths = new ArrayList<>();
      this.excludedPaths = new ArrayList<>();
      this.keyPaths = new ArrayList<>();
      this.pendingNames = new ArrayList<>();
      this.nameElementMap = null;
      this.repeatPathEnabled = false;
      this.inputFormat = 0;
      this.rawValues = false;
      this.observer = null;
      this.pagePattern = "{0}";
      this.pageEnabled = true;
      this.ignoreCase = false;
      this.emitOuterValues = false;
      this.autoFlush = true;
      this.pathStack = new ItemPathStack();
      this.currentValue = null;
      this.hasPathMappings = false;
      this.hasRepeatPaths = false;
      this.wildcardMode = false;
      this.resolvedRepeats = new Hashtable();
      this.nameElementEnabled = false;
      this.wildcardPrefix = "";
      this.arrayPending = false;
      this.pageTrigger = null;
      this.pageFlushed = false;
      this.outerValueSeen = false;
      this.escaper = new ValueDecoder();
      this.objectOpen = false;
      this.arrayOpen = false;
      // A context is required because every row is written into it; the pathTable hashing
      // algorithm comes from XPathHashingAlgorithm, with a default of 2.
      if (commandContext == null) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, "The context must be specified for JsonStream to create items."));
      } else {
         this.context = commandContext;
         int hashingAlgorithm = Strings.toInt(this.context.getProperty("XPathHashingAlgorithm"), 2);
         this.pathTable = new PathHashTable(hashingAlgorithm, 1);
         this.pathBuilder = new PathBuilder(this.pathTable);
         this.pathText = this.pathBuilder.buffer();
      }
   }

   public void parseFromPath(String input) throws CommandException {
      this.parseWithRoot(input, "/json");
   }

   public void parseWithRoot(String input, String rootPath) throws CommandException {
      ArrayList roots = new ArrayList();
      // An empty rootPath leaves the list empty, which initRootPaths turns into the /json default.
      if (rootPath.length() > 0) {
         roots.add(rootPath);
      }

      this.parseWithRoots(input, roots);
   }

   public void parseWithRoots(String input, ArrayList<String> roots) throws CommandException {
      // The order matters: initRootPaths creates the reader that readSource feeds, and finishParse
      // rethrows errors gathered during parsing.
      this.initRootPaths(roots);
      this.readSource(input);
      this.finishParse();
   }

   public void setRootPath(String rootPath) throws CommandException {
      ArrayList roots = new ArrayList();
      if (rootPath.length() > 0) {
         roots.add(rootPath);
      }

      // Prepares the reader and the paths without reading; readSource and finishParse must follow.
      this.initRootPaths(roots);
   }

   public void initRootPaths(ArrayList<String> roots) throws CommandException {
      // Each call makes a new reader, but root and repeat paths from earlier calls stay in their
      // lists.
      this.jsonReader = new JsonEventReader(this);
      this.configureReader();
      if (roots.size() == 0) {
         this.rootPaths.add("/json");
      } else {
         for(String root : roots) {
            String path = toJsonPath(root, this.ignoreCase);
            // Paths containing the wildcard symbol are matched as repeat paths.
            if (path.indexOf(wildcardSymbol) > 0) {
               this.repeatPaths.add(path);
            } else {
               this.rootPaths.add(path);
            }
         }
      }

      this.pathStack.reset();
      this.pendingNames.clear();
      // Both flags are refreshed here so the event handlers can skip their lookups when either
      // collection is empty.
      this.hasPathMappings = this.pathMappings != null && this.pathMappings.size() > 0;
      this.hasRepeatPaths = this.repeatPaths != null && this.repeatPaths.size() > 0;
   }

   /**
    * The handlers read depth, nameAt, indexAt and tokenType from this reader and test for "{",
    * "[", "}" and "]" names, so they depend on these options.
    */
   private void configureReader() {
      this.jsonReader.setStrict(false);
      this.jsonReader.config("CacheContent=False");
      this.jsonReader.config("TrackNameStackIndexes=True");
      this.jsonReader.config("FireEndElementBeforeStackUpdate=True");
      this.jsonReader.config("Charset=" + this.charsetName);
      this.jsonReader.config("InputFormat=" + this.inputFormat);
      this.jsonReader.config("FireEventsOnBrackets=True");
   }

   public void readSource(String input) throws CommandException {
      // An error left from an earlier run is thrown before any new input is read.
      this.rethrowLastError();
      this.checkJsonMarkup();
      this.jsonReader.setInput(input);
      // The markup is checked after setInput and before parsing; it must contain jsonPrefix, or
      // "json" when jsonPrefix is null.
      if (this.jsonMarkup != null && !this.jsonMarkup.contains(Strings.coalesce(jsonPrefix, "json"))) {
         throw ExceptionFactory.create(ErrorCode.DATA_SOURCE, 327685, "Invalid JSON markup. Expected json, but instead found [{0}].", this.jsonMarkup);
      } else {
         try {
            this.jsonReader.parse();
         } catch (Exception ex) {
            // Only reader messages containing "Invalid JSON" get the 327685 data-source error; any
            // other exception is wrapped as it is.
            if (Strings.getMessage(ex).contains("Invalid JSON")) {
               throw ExceptionFactory.create(ErrorCode.DATA_SOURCE, 327685, "{0} Expected json, but could not parse the response.", Strings.getMessage(ex));
            } else {
               throw ExceptionFactory.wrap((Throwable)ex);
            }
         }
      }
   }

   public void finishParse() throws CommandException {
      // Clears item and path state even when an error is about to be rethrown.
      this.pathStack.reset();
      this.pendingNames.clear();
      this.rethrowLastError();
   }

   public void setItemHandler(ItemHandler handler) {
      this.itemHandler = handler;
   }

   public void setPathMappings(Hashtable mappings) throws CommandException {
      this.pathMappings = copyWithSizedKeys(mappings, isEnabled, this.ignoreCase);
      // hasPathMappings follows the argument that was passed in, not the copy.
      this.hasPathMappings = mappings != null && mappings.size() > 0;
   }

   public void setStripWhitespace(boolean enabled) {
      this.stripWhitespace = enabled;
   }

   @Override
   public void onStringValue(String value) {
      // Every handler returns early once lastError is set, so the first failure wins and later
      // events are ignored.
      if (this.lastError == null) {
         try {
            // Token type 5 yields a null value; type 2 is decoded by the escaper unless rawValues
            // is set; other types are kept as given.
            if (this.jsonReader.tokenType() == 5) {
               this.currentValue = null;
            } else if (this.jsonReader.tokenType() == 2) {
               if (this.rawValues) {
                  this.currentValue = value;
               } else {
                  this.currentValue = this.escaper.decode(value, true);
               }
            } else {
               this.currentValue = value;
            }

            this.arrayPending = false;
         } catch (Exception ex) {
            this.lastError = ex;
         }
      }
   }

   @Override
   public void onKeyName(String name) {
      if (this.lastError == null) {
         this.arrayPending = false;
         // An empty name is replaced by the reader's value at the current depth.
         String normalized = this.normalizeName(name);

         try {
            if (this.wildcardMode) {
               this.wildcardPrefix = this.pathBuilder.toString() + "/*";
            }

            this.objectOpen = false;
            this.arrayOpen = false;
            // Bracket names are not pushed onto the path; they only try to open an item at the
            // path built so far.
            if (normalized.equals("{")) {
               this.objectOpen = true;
            } else if (normalized.equals("[")) {
               this.arrayOpen = true;
               this.arrayPending = true;
            } else {
               this.pathBuilder.push(normalized);
            }

            if (this.objectOpen || this.arrayOpen) {
               this.matchRepeatPath(normalized);
            }

            if (this.observer != null) {
               this.observer.onPath(this.pathText);
            }

            // Cleared so the end event of an object or array does not report a value left over
            // from before this key.
            this.currentValue = null;
         } catch (Exception ex) {
            this.lastError = ex;
         }
      }
   }

   @Override
   public void onEndElement(String name) {
      if (this.lastError == null) {
         if (this.observer != null) {
            // The observer gets the value before any change to the path.
            this.observer.onValue(this.pathText, this.currentValue);
         }

         String normalized = this.normalizeName(name);
         // Set to 1 when the element has no name (array items and bare values).
         int unnamed = 0;
         // depth is one less than the reader's depth; depth 0 means the top-level element is
         // ending.
         int depth = this.jsonReader.depth() - 1;
         // Values below the top level are handled here; bracket closes and the top level go to the
         // else branch.
         if (!normalized.equals("}") && !normalized.equals("]") && depth != 0) {
            if (Strings.isNullOrEmpty(normalized)) {
               unnamed = 1;
            }

            try {
               // A named element with token type 0 or 1 only has its path segment popped.
               if (unnamed != 0 || this.jsonReader.tokenType() != 1 && this.jsonReader.tokenType() != 0) {
                  // matchRepeatPath is not a pure test: when it returns true it has just opened an
                  // item, flushing pending rows first if none was open, and the lines below close
                  // that item at once.
                  if (this.currentValue == null && unnamed == 0 && this.matchRepeatPath(this.currentPathSegment(this.jsonReader.depth() - 1, null))) {
                     if (this.autoFlush) {
                        this.onElementEmitted();
                     }

                     this.popPendingElement();
                     // Without autoFlush, once no item is left open, the path stack is moved to
                     // its next row here.
                     if (!this.autoFlush && !this.pathStack.hasOpenItem()) {
                        this.pathStack.nextRow();
                     }

                     this.pathBuilder.pop();
                     return;
                  }

                  // Among unnamed entries inside an array, only the first one tries to open an
                  // item.
                  if (unnamed != 0 && (!isArrayAt(this.jsonReader, depth) || this.jsonReader.indexAt(depth) == 0)) {
                     if (this.matchRepeatPath(normalized)) {
                        this.onElementEmitted();
                     }
                  }

                  this.emitValue(normalized);
               } else {
                  this.pathBuilder.pop();
                  return;
               }
            } catch (Exception ex) {
               this.lastError = ex;
            }

            // An unnamed entry outside an array whose path is back at the open item's path closes
            // that item.
            if (unnamed != 0 && this.pathBuilder.length() == this.pathStack.currentPath().length() && !isArrayAt(this.jsonReader, depth)) {
               try {
                  this.popPendingElement();
               } catch (Exception ex) {
                  this.lastError = ex;
               }
            }

            this.currentValue = null;
            // The path is popped unless this is an unnamed element whose slot at this depth is
            // "[", because onKeyName never pushes "[".
            if (unnamed == 0 || !this.jsonReader.nameAt(depth).equals("[")) {
               this.pathBuilder.pop();
            }
         } else {
            // A close with arrayPending still set emits an empty value, unless the path is at the
            // open item's path outside an array.
            if (this.arrayPending && (!this.pathBuilder.isAt(this.pathStack.currentPath()) || isArrayAt(this.jsonReader, depth))) {
               try {
                  this.emitValue("");
               } catch (Exception ex) {
                  this.lastError = ex;
               }
            }

            // The open item ends when the path is back at its own path and either an object is
            // closing or the slot two levels up is not an array.
            if (this.pathStack.hasOpenItem() && this.pathBuilder.isAt(this.pathStack.currentPath()) && (normalized.equals("}") || !isArrayAtTwoBack(this.jsonReader, depth))) {
               try {
                  this.popPendingElement();
                  if (this.arrayPending && !this.pathStack.hasOpenItem() && this.pathStack.hasPendingItems() && !isArrayAt(this.jsonReader, depth)) {
                     this.pathStack.nextRow();
                  }
               } catch (Exception ex) {
                  this.lastError = ex;
               }
            }

            this.arrayPending = false;
            // End of the top-level element: any open item is closed and all pending rows are
            // flushed.
            if (depth == 0) {
               try {
                  this.outerValueSeen = true;
                  if (this.pathStack.hasOpenItem()) {
                     this.popPendingElement();
                  }

                  this.emitOuterValue();
                  this.pathBuilder.pop();
               } catch (Exception ex) {
                  this.lastError = ex;
               }
            }
         }
      }
   }

   @Override
   public void onStartDocument() {
   }

   @Override
   public void onError(int code, String description) {
   }

   @Override
   public void onIgnorableWhitespace(String text) {
   }

   @Override
   public void onJsonText(String text) {
   }

   @Override
   public void onEndDocument() {
   }

   /**
    * Returns true only when it has opened an item on pathStack. Repeat paths are tried before root
    * paths, and entering the repeat path that the current item already has returns false. When no
    * item is open, pending rows are flushed first, so earlier items are committed before a new one
    * starts.
    */
   private boolean matchRepeatPath(String name) throws Exception {
      String path = this.pathBuilder.toString();
      String repeatPath = this.hasRepeatPaths ? this.findMatchingPath(path) : null;
      if (this.hasRepeatPaths && !Strings.isNullOrEmpty(repeatPath)) {
         if (PathBuilder.pathsEqual(this.pathStack.currentPath(), repeatPath)) {
            return false;
         }

         if (!this.pathStack.hasOpenItem()) {
            this.emitOuterValue();
         }

         if (this.repeatPathEnabled && !PathBuilder.pathsEqual(this.pathStack.currentPath(), repeatPath)) {
            this.pathStack.beginItem(repeatPath);
            StringBuilder fullPath = new StringBuilder();

            // _repeatpath holds the concrete path built from the reader's name stack with bracket
            // entries skipped, and it is stored next to the pattern that matched.
            for(int index = 0; index < this.jsonReader.depth(); ++index) {
               String segment = this.currentPathSegment(index, this.jsonReader.nameAt(index));
               if (!segment.equals("[") && !segment.equals("{")) {
                  fullPath.append("/").append(segment);
               }
            }

            this.pathStack.addColumn(repeatPath + "[_repeatpath]", "_repeatpath", fullPath.toString());
            this.pathStack.addColumn(repeatPath + "[_wildcardrepeatpath]", "_wildcardrepeatpath", repeatPath);
         } else {
            this.pathStack.beginItem(repeatPath);
         }

         // The concrete path is saved and the builder switched to the pattern, so child paths line
         // up with mappings written under the pattern; popPendingElement switches it back.
         this.pushPathSegment(path, repeatPath);
         if (this.nameElementEnabled && this.nameElementMap.containsKey(repeatPath)) {
            int level = this.jsonReader.depth() - 2;

            // Walk up past bracket entries to the nearest named parent.
            String parentName;
            // Starts two levels up and walks past bracket entries to reach the nearest named
            // parent, whose name becomes the name-element column.
            for(parentName = this.jsonReader.nameAt(level); parentName.equals("[") || parentName.equals("{"); parentName = this.currentPathSegment(level, null)) {
               --level;
            }

            this.pathStack.addColumn(repeatPath + "[nameElement]", (String)this.nameElementMap.get(repeatPath), parentName);
            return true;
         }

         return true;
      } else if (!this.rootPaths.contains(path)) {
         return false;
      } else {
         if (!this.pathStack.hasOpenItem()) {
            this.emitOuterValue();
         }

         if (this.repeatPathEnabled && !PathBuilder.pathsEqual(this.pathStack.currentPath(), path)) {
            this.pathStack.beginItem(path);
            this.pathStack.addColumn(path + "[_repeatpath]", "_repeatpath", path);
         } else {
            this.pathStack.beginItem(path);
         }

         if (this.nameElementEnabled && this.nameElementMap.containsKey(path)) {
            this.pathStack.addColumn(path, (String)this.nameElementMap.get(path), name);
         }

         return true;
      }
   }

   protected void emitValue(String name) throws CommandException {
      this.emitElement(name, false);
   }

   protected void emitElement(String name, boolean skipDefault) throws CommandException {
      String path = this.pathBuilder.toString();
      // Until the single page flush, each value at a key path overwrites pageTrigger, so the last
      // one seen before the flush is used.
      if (!this.pageFlushed && this.keyPaths.size() > 0 && PathBuilder.containsPath(this.keyPaths, path)) {
         this.pageTrigger = this.currentValue;
      }

      // A mapped path becomes a column of the open item under its mapped name.
      if (this.hasPathMappings && this.pathMappings.containsKey(path)) {
         this.pathStack.addColumn(path, (String)this.pathMappings.get(path), this.currentValue);
      } else if (this.nameElementEnabled && PathBuilder.isRepeatPath(this.pathStack.currentPath(), this.ignoreCase) && this.nameElementMap.containsKey(this.pathStack.currentPath() + "/" + wildcardSymbol)) {
         String wildcardPath = this.pathStack.currentPath() + "/" + wildcardSymbol;
         boolean pushed = false;
         if (this.hasRepeatPaths && this.repeatPaths.contains(wildcardPath)) {
            this.pathStack.beginItem(wildcardPath);
            pushed = true;
         }

         this.pathStack.addColumn(wildcardPath + "[nameElement]", (String)this.nameElementMap.get(wildcardPath), name);
         if (this.pathMappings.containsKey(wildcardPath)) {
            this.pathStack.addColumn(wildcardPath, (String)this.pathMappings.get(wildcardPath), this.currentValue);
         }

         if (pushed) {
            this.pathStack.endItem();
         }
      } else {
         // Unmapped values are dropped when stripWhitespace is false or skipDefault is true;
         // otherwise they go to the open item, if there is one.
         if (!this.stripWhitespace || skipDefault) {
            return;
         }

         if (this.pathStack.hasOpenItem()) {
            this.pathStack.addValue(path, this.currentValue);
         }
      }
   }

   /**
    * Drains every pending item into rows, with the page request made before the first row. Each
    * row gets the item's values and column names appended to the current row and is then committed
    * or passed to itemHandler.
    */
   protected void emitOuterValue() throws CommandException {
      boolean emitted = false;

      while(this.pathStack.hasPendingItems()) {
         this.flushPendingPage();
         ApiClient row = this.context.currentRow();
         row.setAppend(true);
         row.putAll(this.pathStack.nextRow());
         row.putAll(this.pathStack.columnNames());
         emitted = true;
         if (this.itemHandler == null) {
            this.context.commitRow();
         } else {
            this.itemHandler.handleRow(this.context);
         }
      }

      // When nothing was pending, the top-level element has ended and emitOuterValues is set, one
      // row flagged @isoutervalue true is written instead.
      if (!emitted && this.outerValueSeen && this.emitOuterValues) {
         ApiClient row = this.context.currentRow();
         this.pathStack.addColumn("/json/@isoutervalue", "@isoutervalue", "true");
         this.pathStack.completeItem();
         row.setAppend(true);
         row.putAll(this.pathStack.columnNames());
         row.putAll(this.pathStack.nextRow());
         if (this.itemHandler == null) {
            this.context.commitRow();
         } else {
            this.itemHandler.handleRow(this.context);
         }
      }

   }

   protected String normalizeName(String name) {
      // Empty or null names fall back to the reader's value at the current depth.
      return !Strings.isNullOrEmpty(name) ? name : JsonPathBase.resolveValue(this.jsonReader, this.jsonReader.depth() - 1, name);
   }

   protected String currentPathSegment(int index, String fallback) {
      return JsonPathBase.resolveValue(this.jsonReader, index, fallback);
   }

   protected void flushPendingPage() throws CommandException {
      // pageFlushed is set before pageEnabled is checked, so a disabled provider still uses up the
      // single flush; the next page is pagePattern formatted with the trigger value.
      if (!this.pageFlushed && !Strings.isNullOrEmpty(this.pageTrigger)) {
         this.pageFlushed = true;
         if (this.pageEnabled) {
            ((PageProvider)this.context.getService("PAGEPROVIDER")).setNextPage(Strings.format(this.pagePattern, this.pageTrigger));
         }
      }

   }

   private String findMatchingPath(String path) throws Exception {
      // A cache hit returns at once; a miss searches the list again every time.
      if (this.resolvedRepeats.containsKey(path)) {
         return (String)this.resolvedRepeats.get(path);
      } else {
         for(int index = 0; index < this.repeatPaths.size(); ++index) {
            // The first pattern in list order that passes pathMatches wins; a pattern ending in
            // the wildcard must also pass matchesWildcard.
            if (Strings.pathMatches(this.repeatPaths.get(index), path, true) && (!this.repeatPaths.get(index).endsWith(wildcardSymbol) || PathBuilder.matchesWildcard(path, this.repeatPaths.get(index), this.ignoreCase))) {
               this.resolvedRepeats.put(path, this.repeatPaths.get(index));
               return this.repeatPaths.get(index);
            }
         }

         return null;
      }
   }

   private void pushPathSegment(String path, String repeatPath) {
      this.pendingNames.add(path);
      this.pathBuilder.setPath(repeatPath);
   }

   /**
    * Ends the current item, then restores the builder to the last saved concrete path; if none is
    * saved, the builder is left as it is.
    */
   private void popPendingElement() throws CommandException {
      this.pathStack.endItem();
      int size = this.pendingNames.size();
      if (size > 0) {
         String path = this.pendingNames.remove(size - 1);
         this.pathBuilder.setPath(path);
      }

   }

   /**
    * Called from onEndElement when a repeat path matches; it does nothing here and is protected so
    * a subclass can override it.
    */
   protected void onElementEmitted() throws Exception {
   }

   static {
      // Mirrors the ItemPathStack mode constants as static fields of this class.
      modeA = ItemPathStack.MODE_A;
      modeB = ItemPathStack.MODE_B;
      modeC = ItemPathStack.MODE_C;
      modeD = ItemPathStack.MODE_D;
      modeE = ItemPathStack.MODE_E;
   }
}
