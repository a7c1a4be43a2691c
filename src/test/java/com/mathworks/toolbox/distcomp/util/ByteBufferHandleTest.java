/*
 * Checks two buffer-sharing rules. A reference counter calls its free action once, only when the
 * last distinct handle is freed. Duplicated direct buffer handles share content but keep their own
 * positions.
 */
package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ByteBufferHandleTest {

    @Test
    public void aSharedResourceIsFreedOnceWithItsLastHandle() {
        final List<String> freed = new ArrayList<>();
        // The counter is named "buffer", and its free action appends the name to the list, so the
        // list size counts the frees.
        final ReferenceCounter<String, Object> counter = new ReferenceCounter<>("buffer", freed::add);
        final Object first = new Object();
        final Object second = new Object();
        counter.addHandle(first);
        counter.addHandle(second);
        counter.freeHandle(first);
        // Freeing the same handle twice counts once, so the free action still does not run while
        // the second handle is live.
        counter.freeHandle(first);
        assertTrue(freed.isEmpty());
        counter.freeHandle(second);
        assertEquals(1, freed.size());
    }

    @Test
    public void duplicatesShareTheDirectBufferButNotTheirPositions() {
        final ByteBufferHandle handle = ByteBufferHandle.allocateDirect(16);
        final ByteBufferHandle dupe = handle.duplicate();
        // The absolute putInt writes at index 0 without moving the position, and the relative
        // position is then moved to 8 on this handle only.
        handle.get().putInt(0, 42);
        handle.get().position(8);
        assertEquals(42, dupe.get().getInt(0));
        assertEquals(0, dupe.get().position());
        // Both handles are freed, the original and its duplicate.
        handle.free();
        dupe.free();
    }
}
