/*
 * Forwards every query event it receives to an optional QueryCallback, and owns a QueryTranslator
 * that reports its events back to this object. The constructor creates the translator with this
 * object as its listener. While the translator's initializing flag is set, it switches off
 * tracing, caching and validation. translate hands queries to that translator, and each event
 * handler passes its arguments on unchanged when a callback exists and otherwise does nothing.
 */
package BeldeRen;

public class DelegatingListener implements QueryEventListener
  {
    private QueryTranslator _t = null;
    /**
     * Receives the forwarded events; may be null, in which case every handler drops the event.
     */
    private QueryCallback _o = null;

    public DelegatingListener()
      { this(null); }

    public DelegatingListener(QueryCallback _callback)

      { this(_callback, null); }

    /**
     * The one-argument constructor arrives here with a null owner, and the no-argument one also
     * with a null callback; a null owner makes this object the translator's owner too.
     */
    public DelegatingListener(QueryCallback _callback, Object _owner)
      {
        this._o = _callback;
        try
        {
          _t = new QueryTranslator(this, _owner == null ? this : _owner);
          // initializing is true only while the three setters below run, and is cleared once the
          // try block ends.
          _t.initializing = true;
          _t.setTracing(false);
          _t.setCaching(false);
          _t.setValidating(false);
        }
        catch(EngineCheckedException _e) { }

          _t.initializing = false;
      }
    
    /** Translates the given query with the wrapped translator. */
    public String translate(String canonicalQuery)
      {
        // Checked engine errors from the translator are rethrown wrapped in EngineException, so
        // this method declares no checked exceptions.
        try { return _t.translate(canonicalQuery); }
        catch(EngineCheckedException _e) { throw new EngineException(_e); }
      }


    @Override public void onTableReference(String origin, String catalog, int level, String referencedTable)
      {
        // Every handler below follows this pattern: forward the arguments unchanged when a
        // callback is set, otherwise ignore the event.
        if(this._o != null)
            this._o.onTableReference(origin, catalog, level, referencedTable);
      }

    @Override public void onFulltextWord(String origin, String _columnName, String _ftWord)
      {
        if(this._o != null)
            this._o.onFulltextWord(origin, _columnName, _ftWord);
      }

    @Override public void onComplete()
      {
        if(this._o != null)
            this._o.onComplete();
      }

    @Override public void onJoinAvoided(String origin, String _sSingleTable, int _sForeignKeys, String _sAvoidJoin)
      {
        if(this._o != null)
            this._o.onJoinAvoided(origin, _sSingleTable, _sForeignKeys, _sAvoidJoin);
      }

    @Override public void onMessage(int _eventID, String _singleMessage)
      {
        if(this._o != null)
            this._o.onMessage(_eventID, _singleMessage);
      }

    @Override public void onQueryFragment(String origin, String _queryFragment)
      {
        if(this._o != null)
            this._o.onQueryFragment(origin, _queryFragment);
      }

    @Override public void onFulltextSearch(String origin, String _fulltext, String alias, String _ftMode)
      {
        if(this._o != null)
            this._o.onFulltextSearch(origin, _fulltext, alias, _ftMode);
      }

    @Override public void onFulltextMode(String origin, String alias, String _ftMode) {
        if(this._o != null)
            this._o.onFulltextMode(origin, alias, _ftMode);
      }

    @Override public void onAliasMode(String origin, String alias, String _ftMode) {
        if(this._o != null)
            this._o.onAliasMode(origin, alias, _ftMode);
      }

    @Override public void onTable(String _table)
      {
        if(this._o != null)
            this._o.onTable(_table);
      }

    @Override public void onColumnReference(String origin, String _column, String _detail, String _extra)

      {
        if(this._o != null)
            this._o.onColumnReference(origin, _column, _detail, _extra);
      }

    @Override public void onAggregate(int _kind, String _function, int _argumentCount, String _argument, String _max, String agg_result_type, String _resultName, int _flags)

      {
        if(this._o != null)
            this._o.onAggregate(_kind, _function, _argumentCount, _argument, _max, agg_result_type, _resultName, _flags);
      }
  };
