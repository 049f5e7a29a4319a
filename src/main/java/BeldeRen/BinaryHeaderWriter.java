/*
 * Header part that copies its raw bytes on read and, when a copy exists, writes those bytes back
 * under its tag instead of the base encoding.
 */
package BeldeRen;

class BinaryHeaderWriter extends HeaderPart {
	byte[] rawValue = null;

	@Override
	public void write(PacketWriter writer) throws EngineCheckedException {
		if (rawValue != null) {
			writer.writeBytes(rawValue, tag);
		} else {
			super.write(writer);
		}
	}

	@Override
	protected int read(byte[] data, int pos) {
		if (length > 0) {
			rawValue = Strings.copy(data, pos, length);
		}

		return super.read(data, pos);
	}
}
