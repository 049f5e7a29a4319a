/*
 * Collector whose entry, key and type lists are Vectors that are recreated when null, and which
 * passes update and insert notifications to its owner only when the owner implements
 * CollectorListener.
 */
package BeldeRen;

import java.util.Vector;

public class RowCollector extends BaseCollector<CollectedItem, Object, CollectorEntry> {
	private Vector entries = new Vector();
	private Vector keys = new Vector();
	private Vector types = new Vector();

	private CollectorListener listener = null;

	public RowCollector(Object owner, Object context) {
		super(owner, context, 0);
		// Resolved once here, so an owner without the listener interface silences both
		// notification methods.
		if (owner instanceof CollectorListener) {
			this.listener = (CollectorListener) owner;
		}

	}

	@Override
	protected CollectorEntry createEntry() {
		return new CollectorEntry();
	}

	@Override
	protected Vector getEntries() {
		// Rebuilt on demand, so callers never receive null even if the field was cleared.
		if (this.entries == null) {
			this.entries = new Vector();
		}

		return this.entries;
	}

	@Override
	protected Vector getKeys() {
		if (this.keys == null) {
			this.keys = new Vector();
		}

		return this.keys;
	}

	@Override
	protected Vector getTypes() {
		if (this.types == null) {
			this.types = new Vector();
		}

		return this.types;
	}

	/**
	 * The flags array is passed through as is, so the listener can write values back to the
	 * caller.
	 */
	@Override
	public void notifyUpdate(int code, int value, boolean[] flags) {

		if (this.listener != null) {
			this.listener.onUpdate(code, value, flags);

		}
	}

	@Override
	public void notifyInsert(int code, String name, String value, long size, String path, String label, String detail) {

		if (this.listener != null) {
			this.listener.onInsert(code, name, value, size, path, label, detail);

		}
	}
}
