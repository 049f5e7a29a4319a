/*
 * Records one pending call as a kind code plus that kind's arguments; each set method stores its
 * kind and overwrites only its own fields, so values from an earlier call stay in fields the
 * latest kind does not use. isIdle tells whether any set method has run.
 */
package BeldeRen;

class DeferredCallRecord {
	private Object syncRoot;
	private ComponentBase owner;
	private String schemaName;
	private String tableName;
	private String columnName;
	private int[] columnIndexes;
	private int startIndex;
	private int endIndex;
	private int index;
	private int kind;
	private String text;

	/**
	 * The owner's syncRoot is read here, so owner must be non-null or construction throws
	 * NullPointerException.
	 */
	DeferredCallRecord(ComponentBase owner) {
		this.syncRoot = null;
		this.owner = null;
		this.schemaName = null;
		this.tableName = null;
		this.columnName = null;
		this.columnIndexes = null;
		this.kind = 0;

		this.owner = owner;
		this.syncRoot = owner.syncRoot;
	}

	void setArrayAction(String schemaName, String tableName, String columnName, int[] columnIndexes) {
		kind = 1;

		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnName = columnName;
		this.columnIndexes = columnIndexes;
	}

	void setRangeAction(String schemaName, String tableName, String columnName, int startIndex, int endIndex) {
		kind = 2;

		this.schemaName= schemaName;
		this.tableName = tableName;
		this.columnName = columnName;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	void setIndexedAction(int index, String text) {
		kind = 3;

		this.index = index;
		this.text = text;
	}

	void setNameAction(String tableName) {
		kind = 4;

		this.tableName = tableName;
	}

	void setTripleAction(String schemaName, String tableName, String columnName) {
		kind = 5;

		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnName = columnName;
	}

	/**
	 * True only before the first set method, since each stores a kind from 1 to 5.
	 */
	boolean isIdle() {
		return kind == 0;
	}
}
