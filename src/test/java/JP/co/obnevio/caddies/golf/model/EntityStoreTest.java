/*
 * Checks EntityStore's transaction rules: abort rolls back changes and adds, commit sends one
 * event listing the edited entities, a committed removal reaches undo listeners, and a saved file
 * reads back as the same entities. storeWith opens and commits its own transaction, so each test
 * starts from entities that are already committed, and only the later changes are under test. The
 * last test writes hand-made stream headers to show which magic and version values readFile
 * accepts and which it refuses.
 */
package JP.co.obnevio.caddies.golf.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityStoreTest {

	@TempDir
	File dir;

	/**
	 * Puts the given entities into the store inside one committed transaction; with no arguments
	 * the transaction is simply empty.
	 */
	private static EntityStore storeWith(Object... entities) {
		EntityStore store = new EntityStore();
		store.beginTransaction();
		for (Object e : entities) {
			store.add(e);
		}
		store.commitTransaction();
		return store;
	}

	@Test
	void abortRestoresChangedEntitiesAndUndoesAdds() {
		SampleEntity a = new SampleEntity(1, 2, 3.0, 4.0);
		EntityStore store = storeWith(a);
		SampleEntity added = new SampleEntity(0, 0, 0, 0);

		store.beginTransaction();
		// The entity is shifted twice inside the transaction, yet abort still brings back the
		// state it had when the transaction began.
		a.shift();
		a.shift();
		store.add(added);
		store.abortTransaction();

		assertEquals(new SampleEntity(1, 2, 3.0, 4.0), a);
		assertFalse(store.contains(added));
		assertFalse(store.isInTransaction());
		store.abortTransaction(); // nothing open: no effect
	}

	@Test
	void commitNotifiesListenersWithEditUnits() {
		SampleEntity a = new SampleEntity(1, 2, 3.0, 4.0);
		EntityStore store = storeWith(a);
		List<EntityStoreEvent> events = new ArrayList<>();
		store.addEntityStoreListener(events::add);

		SampleEntity b = new SampleEntity(5, 6, 7.0, 8.0);
		store.beginTransaction();
		a.shift();
		a.shift();
		store.add(b);
		// Listeners hear nothing while the transaction is open; the event is sent only at commit.
		assertTrue(events.isEmpty());
		store.commitTransaction();

		assertEquals(1, events.size());
		EntityStoreEvent ev = events.get(0);
		assertSame(store, ev.getSource());
		assertEquals(0, ev.getEditType());
		EntityEditUnit[] units = ev.getEntityEditUnit();
		// Two shifts of a still give one unit, so there is one unit per entity: a, touched first,
		// has edit type 1, and the added b has edit type 0.
		assertEquals(2, units.length);
		assertSame(a, units[0].getTarget());
		assertEquals(1, units[0].getEditType());
		assertSame(b, units[1].getTarget());
		assertEquals(0, units[1].getEditType());
		assertTrue(store.isModified());
		// The transaction is closed, so a second commit throws, unlike abort, which is ignored
		// when nothing is open.
		assertThrows(BadTransactionException.class, store::commitTransaction);
	}

	@Test
	void removingAPlainEntityInATransactionIsAChangeThatCanBeUndone() {
		EntityStore store = storeWith("note");
		// Clears the flag that storeWith left set, so the assertion below shows that the removal
		// alone marks the store modified.
		store.setModified(false);
		UndoManager history = new UndoManager();
		store.addUndoableEditListener(history);

		store.beginTransaction();
		store.remove("note");
		store.commitTransaction();

		assertTrue(store.isModified());
		// Undo also restores a plain String entity, not only entities with their own state.
		history.undo();
		assertTrue(store.contains("note"));
	}

	@Test
	void savedStoreLoadsBackEqual() throws Exception {
		SampleEntity a = new SampleEntity(1, 2, 3.0, 4.0);
		SampleEntity b = new SampleEntity(5, 6, 7.0, 8.0);
		EntityStore store = storeWith(a, b);
		store.beginTransaction();
		store.addModel("ProjectModel", a);
		store.commitTransaction();
		String path = new File(dir, "p.dat").getPath();
		store.save(path);
		// save clears the modified flag and records the path it wrote to.
		assertFalse(store.isModified());
		assertEquals(path, store.getFilePath());

		EntityStore loaded = new EntityStore();
		// readFile only returns the contents; setContents installs them, and lookup works only
		// after that.
		loaded.setContents(loaded.readFile(path));

		assertArrayEquals(store.getRoot().getStoreArray(), loaded.getRoot().getStoreArray());
		// The name ProjectModel resolves to the first loaded entity itself, the one standing where
		// a was saved, so the named reference survives the round trip.
		assertSame(loaded.getRoot().getStoreArray()[0], loaded.lookup("ProjectModel"));
	}

	@Test
	void streamWithWrongMagicOrVersionIsRefused() throws Exception {
		File good = header(238, 1);
		File badMagic = header(237, 1);
		File badVersion = header(238, 2);
		EntityStore store = new EntityStore();
		// Magic 238 with version 1 is accepted and yields an empty result; changing either value
		// makes readFile throw.
		assertEquals(0, store.readFile(good.getPath()).size());
		assertThrows(StreamCorruptedException.class, () -> store.readFile(badMagic.getPath()));
		assertThrows(StreamCorruptedException.class, () -> store.readFile(badVersion.getPath()));
	}

	private File header(int magic, int version) throws Exception {
		File f = new File(dir, magic + "_" + version);
		// The header is written where EntityStoreOutputStream writes it: right after the
		// ObjectOutputStream header, outside block data.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f)) {
			@Override
			protected void writeStreamHeader() throws java.io.IOException {
				super.writeStreamHeader();
				// The two shorts follow the standard stream header directly, so they are read
				// before any object.
				writeShort(magic);
				writeShort(version);
			}
		}) {
			// An empty Hashtable and a zero int form the body after the header.
			out.writeObject(new java.util.Hashtable());
			out.writeInt(0);
		}
		return f;
	}
}
