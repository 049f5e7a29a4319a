/*
 * Adapter that exposes a StatementCore through plain setters, getters and actions, and relays its
 * events to an optional listener. The wrapper passes itself to the core as the event sink, so
 * every callback the core raises arrives in the on... methods below. Those methods forward to the
 * listener only when one is set and drop the event otherwise. Most calls turn the core's checked
 * ComponentException into an EngineException. Because these methods declare no checked exception,
 * callers need no catch block.
 */
package BeldeRen;

import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

public class CommandWrapper implements StatementEvents {
   /**
    * Created once in the constructor and used by every method; the wrapper never replaces it.
    */
   private StatementCore statement = null;
   /**
    * May stay null; every event method checks it before forwarding.
    */
   private StatementListener listener = null;

   public CommandWrapper() {
      this(null);
   }

   public CommandWrapper(StatementListener listener) {
      this(listener, null);
   }

   /**
    * When no owner is given, the wrapper itself is passed to the core as the owner as well as the
    * event sink.
    */
   public CommandWrapper(StatementListener listener, Object owner) {
      this.listener = listener;

      try {
         this.statement = new StatementCore(this, owner == null ? this : owner);
         // The initializing flag is raised around the default assignments and lowered after them,
         // whether they succeed or fail.
         this.statement.initializing = true;
         this.statement.setStrictMode(false);
         this.statement.setUser("");
         this.statement.setAutoCommit(true);
         this.statement.setUrl("");
         this.statement.setLoginTimeout(0);
         this.statement.setMaxRows(0);
         this.statement.setFetchDirection("");
         this.statement.setSslFlag("");
         this.statement.setConnectionString("");
         this.statement.setChunkSize(0);
         // Unlike the other numeric defaults, which are 0, the offset starts at 60.
         this.statement.setOffset(60);
         this.statement.setTimeoutMillis(0L);
         this.statement.setSource("");
         this.statement.setServerName("");
      } catch (ComponentException e) {
         ;
      }

      this.statement.initializing = false;
   }

   public void setListener(StatementListener listener) {
      this.listener = listener;
   }

   /**
    * Same pattern as every checked setter here: delegate to the core and rethrow a
    * ComponentException wrapped in an EngineException.
    */
   public void setUser(String value) {
      try {
         this.statement.setUser(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public String getCursorName() {
      return this.statement.getCursorName();
   }

   public void setUrl(String value) {
      try {
         this.statement.setUrl(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public int getHoldability() {
      return this.statement.getHoldability();
   }

   public void setLoginTimeout(int value) {
      try {
         this.statement.setLoginTimeout(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public boolean isEscapeProcessing() {
      return this.statement.isEscapeProcessing();
   }

   public String getUser() {
      return this.statement.getUser();
   }

   public void setSchema(String value) {
      try {
         this.statement.setSchema(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * Works on the core's parameter list directly, with no exception wrapping; addParameter appends
    * in call order and does not replace an earlier entry with the same name.
    */
   public void clearParameters() {
      this.statement.getParameters().clear();
   }

   public void addParameter(String name, String value) {
      this.statement.getParameters().add(new ParameterEntry(name, value));
   }

   /**
    * Each run passes a fresh ExecutionRequest, so no request state carries over from an earlier
    * execute call.
    */
   public void execute() {
      try {
         this.statement.execute(new ExecutionRequest());
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * This setter and the four after it write to the core's statement options object rather than to
    * the core itself.
    */
   public void setReadOnly(boolean value) {
      try {
         this.statement.getStatementOptions().setReadOnly(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setMaxFieldSize(int value) {
      try {
         this.statement.getStatementOptions().setMaxFieldSize(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setCursorType(String value) {
      try {
         this.statement.getStatementOptions().setCursorType(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setResultSetType(String value) {
      try {
         this.statement.getStatementOptions().setResultSetType(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setFetchSize(int value) {
      try {
         this.statement.getStatementOptions().setFetchSize(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setSqlText(String value) {
      try {
         this.statement.getStatementOptions().setSqlText(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public int getMaxRows() {
      return this.statement.getMaxRows();
   }

   public void setMaxRows(int value) {
      try {
         this.statement.setMaxRows(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public String getLocale() {
      return this.statement.getLocale();
   }

   public void setLocale(String value) {
      try {
         this.statement.setLocale(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setCatalog(String value) {
      try {
         this.statement.setCatalog(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public boolean isClosed() {
      return this.statement.isClosed();
   }

   public void setCursorName(String value) {
      try {
         this.statement.setCursorName(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setFetchDirection(String value) {
      try {
         this.statement.setFetchDirection(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setEscape(String value) {
      try {
         this.statement.setEscape(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setHoldabilityName(String value) {
      try {
         this.statement.setHoldabilityName(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * Counts the core's parameter metadata; the indices taken by getParameterName and
    * getParameterType refer to that same list.
    */
   public int getParameterCount() {
      return this.statement.getParameterMetadata().size();
   }

   /**
    * Casts the list element to ParameterMetadata, so the list is expected to hold only that type.
    */
   public String getParameterName(int index) {
      return ((ParameterMetadata)this.statement.getParameterMetadata().get(index)).getName();
   }

   public String getParameterType(int index) {
      return ((ParameterMetadata)this.statement.getParameterMetadata().get(index)).getType();
   }

   public String getFetchDirection() {
      return this.statement.getFetchDirection();
   }

   public void setSslFlag(String value) {
      try {
         this.statement.setSslFlag(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public byte[] getBytes() {
      return this.statement.getBytes();
   }

   /**
    * Stores a clone, so later changes to the caller's array do not reach the core; a null value is
    * passed on unchanged.
    */
   public void setBytes(byte[] value) {
      try {
         this.statement.setBytes(value != null ? value.clone() : null);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * Unlike addParameter, this passes a single integer NamedValue straight to the core.
    */
   public void setParameter(String name, int value) {
      try {
         this.statement.setParameter(new NamedValue(name, value));
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * This setter and the five after it write to the core's column options rather than to the
    * statement options.
    */
   public void setDisplaySize(int value) {
      try {
         this.statement.getColumnOptions().setDisplaySize(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setNullable(boolean value) {
      try {
         this.statement.getColumnOptions().setNullable(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setLabel(String value) {
      try {
         this.statement.getColumnOptions().setLabel(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setColumnType(int value) {
      try {
         this.statement.getColumnOptions().setColumnType(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setTableName(String value) {
      try {
         this.statement.getColumnOptions().setTableName(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setScale(int value) {
      try {
         this.statement.getColumnOptions().setScale(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setSchemaName(String value) {
      try {
         this.statement.getColumnOptions().setSchemaName(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setRemarks(String value) {
      try {
         this.statement.setRemarks(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void addMessage(String text) {
      try {
         this.statement.addMessage(new Message(text));
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * The three strings travel in the Message alongside the code; addMessageAtIndex builds the same
    * Message but hands it to the core's addMessageAtIndex.
    */
   public void addMessage(int code, String first, String second, String third) {
      try {
         this.statement.addMessage(new Message(code, first, second, third));
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void addMessageAtIndex(int code, String first, String second, String third) {
      try {
         this.statement.addMessageAtIndex(new Message(code, first, second, third));
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setChunkSize(int value) {
      try {
         this.statement.setChunkSize(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public String getFormatName() {
      return this.statement.getFormatName();
   }

   public void setOffset(int value) {
      try {
         this.statement.setOffset(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public int getRowCount() {
      return this.statement.getRowCount();
   }

   public byte[] getData() {
      return this.statement.getData();
   }

   public void setTimeoutMillis(long value) {
      try {
         this.statement.setTimeoutMillis(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public String getDatabaseName() {
      return this.statement.getDatabaseName();
   }

   public String getUrl() {
      return this.statement.getUrl();
   }

   public void setSource(String value) {
      try {
         this.statement.setSource(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setHeader(String value) {
      try {
         this.statement.setHeader(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setFooter(String value) {
      try {
         this.statement.setFooter(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public String getSqlText() {
      return this.statement.getSqlText();
   }

   public void setServerName(String value) {
      try {
         this.statement.setServerName(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public SSLSocket getSslSocket() {
      return this.statement.getSslSocket();
   }

   /**
    * A failed lookup surfaces as an EngineException, like the setters, rather than as a null
    * result.
    */
   public String getProperty(String name) {
      try {
         return this.statement.getProperty(name);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setPassword(String value) {
      try {
         this.statement.setPassword(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * Delegates cancellation to the core; a ComponentException from the core is rethrown as
    * EngineException.
    */
   public void cancel() {
      try {
         this.statement.cancel();
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setSecurityToken(String value) {
      try {
         this.statement.setSecurityToken(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setCharacterSet(String value) {
      try {
         this.statement.setCharacterSet(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   /**
    * Closes the core; the wrapper holds no other resources of its own.
    */
   public void close() {
      try {
         this.statement.close();
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setTableAlias(String value) {
      try {
         this.statement.setTableAlias(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setColumnAlias(String value) {
      try {
         this.statement.setColumnAlias(value);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void commit() {
      try {
         this.statement.commit();
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setOutput(OutputStream stream) {
      try {
         this.statement.setOutput(stream);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

   public void setInput(InputStream stream) {
      try {
         this.statement.setInput(stream);
      } catch (ComponentException e) {
         throw new EngineException(e);
      }
   }

	/**
	 * Each event below comes from the core, because the wrapper registered itself as its sink, and
	 * is passed unchanged to the listener when one is set.
	 */
	@Override
	public void onConnected(int statusCode, String description) {
		if (this.listener != null) {
			this.listener.onConnected(statusCode, description);

		}
	}

	@Override
	public void onConnectionStatus(String event, int statusCode, String description) {
		if (this.listener != null) {
			this.listener.onConnectionStatus(event, statusCode, description);

		}
	}

	@Override
	public void onDisconnected(int statusCode, String description) {
		if (this.listener != null) {
			this.listener.onDisconnected(statusCode, description);

		}
	}

	@Override
	public void onEndTransfer(int direction) {
		if (this.listener != null) {
			this.listener.onEndTransfer(direction);

		}
	}

	@Override
	public void onError(int errorCode, String description) {
		if (this.listener != null) {
			this.listener.onError(errorCode, description);

		}
	}

	@Override
	public void onHeader(String field, String value) {
		if (this.listener != null) {
			this.listener.onHeader(field, value);

		}
	}

	@Override
	public void onLog(int level, String message, String logType) {
		if (this.listener != null) {
			this.listener.onLog(level, message, logType);

		}
	}

	/**
	 * The accept array is passed by reference, so a value the listener writes into it is visible
	 * to the code that raised the event.
	 */
	@Override
	public void onRedirect(String location, boolean[] accept) {
		if (this.listener != null) {
			this.listener.onRedirect(location, accept);

		}
	}

	@Override
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		if (this.listener != null) {
			this.listener.onSetCookie(name, value, expires, domain, path, secure);

		}
	}

	/**
	 * As with onRedirect, the listener decides through the shared accept array, and the
	 * certificate bytes are handed over without copying.
	 */
	@Override
	public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		if (this.listener != null) {
			this.listener.onServerCertificate(certificate, subject, issuer, status, accept);

		}
	}

	@Override
	public void onSecureStatus(String message) {
		if (this.listener != null) {
			this.listener.onSecureStatus(message);

		}
	}

	@Override
	public void onStartTransfer(int direction) {
		if (this.listener != null) {
			this.listener.onStartTransfer(direction);

		}
	}

	@Override
	public void onStatus(String version, int statusCode, String description) {
		if (this.listener != null) {
			this.listener.onStatus(version, statusCode, description);

		}
	}

	/**
	 * Reports progress for one direction with the running byte count, percentage and the current
	 * data chunk.
	 */
	@Override
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
		if (this.listener != null) {
			this.listener.onTransfer(direction, bytesTransferred, percentDone, data);

		}
	}
}
