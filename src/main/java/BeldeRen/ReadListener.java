package BeldeRen;

import java.io.IOException;

/** Gives a reader more input when it runs out. */
interface ReadListener
{
	void refill() throws IOException;
}
