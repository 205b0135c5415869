/*
 * Reads the superclass stream header, then two shorts: a magic value of 238 and a version of 1. If
 * either differs, it throws StreamCorruptedException, so only streams written by
 * EntityStoreOutputStream are accepted.
 */
package JP.co.obnevio.caddies.golf.model;

import JP.co.obnevio.caddies.golf.util.HeaderedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

class EntityStoreInputStream extends HeaderedInputStream
{
	EntityStoreInputStream(EntityStore gcs, InputStream in) throws IOException {
		super(in);
 	}

	@Override
	protected void readStreamHeader() throws IOException, StreamCorruptedException {
		super.readStreamHeader();
		// Magic is read before version, the same order EntityStoreOutputStream writes them.
		short magic = readShort();
		short version = readShort();
		if (magic != 238)
			throw new StreamCorruptedException("InputStream does not contain a EntityStore");
		if (version != 1)
			throw new StreamCorruptedException("EntityStore Version Mismatch, Expected 1 and got "+version);
	}
}
