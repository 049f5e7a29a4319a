package BeldeRen;

// Sequence element made of a header, a body and a footer block
class CompositeBlock extends Asn1Element
{
	HeaderBlock headerBlock = new HeaderBlock();
	BodyBlock bodyBlock  = new BodyBlock();
	FooterBlock footerBlock = new FooterBlock();

	/**
	 * Constructor
	 *
	 */
	public CompositeBlock()
	{
		// Both constructors set the same tag.
		tag = 48;
	}

	/**
	 * Constructor
	 *
	 * @param data source for the footer block
	 */
	public CompositeBlock(BlockSource data)
	{
		tag = 48;
		// Only the footer comes from data. The header and body start empty.
		footerBlock = new FooterBlock(data);
	}

	@Override
	public void encode(ByteOutput l) throws EngineCheckedException
	{
		// Write the blocks to a temporary buffer
		ByteOutput ll = new ByteOutput();
		headerBlock.encode(ll);
		bodyBlock.encode(ll);
		footerBlock.encode(ll);

		// Wrapping after all three blocks are written lets the tag's length cover their combined
		// size.
		ll.wrapWithTag(tag);
		l.write(ll.toByteArray());
	}

	/**
	 * Decodes the three blocks in turn, stopping at the first one that is not valid
	 *
	 * @param t byte[]
	 * @param off int
	 *
	 * @return int - offset back into t array
	 *
	 */
	@Override
	protected int decodeBody(byte[] t, int off)
	{
		// The order must match encode: header, body, footer. On a block that is not valid, the
		// offset after it is returned and finishDecode is skipped.
		off = headerBlock.decode(t, off); if(!headerBlock.valid) return off;
		off = bodyBlock.decode(t, off);   if(!bodyBlock.valid)   return off;
		off = footerBlock.decode(t, off); if(!footerBlock.valid) return off;
		return finishDecode(t, off);
	}
}
