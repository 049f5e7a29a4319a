/*
 * Reads a sequence of up to three optional parts, checked in fixed order by tags 160, 161 and 162
 * into header, items and footer. A part is read only when its tag comes next at its check;
 * otherwise its field stays null.
 */
package BeldeRen;

import java.util.Vector;

class TaggedSections {
	TaggedSections() {
		header = null;
		items = null;
		footer = null;
	}

	public MessageBuilder header;
	public Vector<SectionItem> items;
	public SectionFooter footer;

	public void readFrom(ReadBuffer inputStream) {

		inputStream.beginSequence();

		if (inputStream.hasMore()
				&& inputStream.peekTag() == 160) {
			header = new MessageBuilder();
			header.readFrom(inputStream, 160);
		}

		if (inputStream.hasMore()
				&& inputStream.peekTag() == 161) {
			items = new Vector<SectionItem>();
			SectionItem.readAll(inputStream, 161,
					items);
		}

		if (inputStream.hasMore()
				&& inputStream.peekTag() == 162) {
			footer = new SectionFooter();
			footer.readFrom(inputStream, 162);
		}

		inputStream.endSequence();
	}

}
