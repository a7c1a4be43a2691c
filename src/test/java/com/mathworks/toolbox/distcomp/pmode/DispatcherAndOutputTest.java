/*
 * Checks three pieces of the session machinery in isolation. DispatcherImpl must hand each message
 * only to the dispatchers registered for its type. BufferHelper must keep byte buffers out of the
 * serialized stream yet put them back at their item positions. DrainableOutputImpl must gather lab
 * output into complete lines prefixed by lab. Each test builds its objects directly and shares no
 * state with the others.
 */
package com.mathworks.toolbox.distcomp.pmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules under the session's dispatching, buffer-carrying messages and the labs' output.
 */
public class DispatcherAndOutputTest {

    @Test
    public void eachMessageGoesToTheDispatchersOfItsKindOnly() {
        final List<Message> evals = new ArrayList<>();
        final List<Message> interrupts = new ArrayList<>();
        final DispatcherImpl dispatcher = DispatcherImpl.create();
        // The type argument of each anonymous Dispatcher is what routes: the test expects an
        // MInteractiveEvalCommand to reach the MEvalCommand dispatcher, so a registration also
        // receives subtypes of its type.
        dispatcher.addDispatcher(new Dispatcher<MEvalCommand>() {
            @Override
            public void dispatch(final MEvalCommand message, final Instance instance) {
                evals.add(message);
            }
        });
        dispatcher.addDispatcher(new Dispatcher<MInteractiveInterrupt>() {
            @Override
            public void dispatch(final MInteractiveInterrupt message, final Instance instance) {
                interrupts.add(message);
            }
        });
        final MInteractiveEvalCommand eval = new MInteractiveEvalCommand("x = 1");
        final MInteractiveInterrupt interrupt = new MInteractiveInterrupt();
        // The instance argument is null throughout, so the routing under test depends on the
        // message alone.
        dispatcher.dispatch(eval, null);
        dispatcher.dispatch(interrupt, null);
        // SpmdInterrupt matches neither registration, and the assertions below show it lands in
        // neither list.
        dispatcher.dispatch(new SpmdInterrupt(1), null);
        assertEquals(Arrays.asList(eval), evals);
        assertEquals(Arrays.asList(interrupt), interrupts);
    }

    @Test
    public void buffersTravelBesideTheItemsAndComeBackInTheirPlaces() throws Exception {
        final ByteBufferHandle single = ByteBufferHandle.wrap(new byte[]{1});
        final ByteBufferHandle[] several = {ByteBufferHandle.wrap(new byte[]{2}), ByteBufferHandle.wrap(new byte[]{3})};
        // The items are a string, one handle, an array of handles and a long, so getAll must
        // restore both a lone buffer and buffers inside an array at their original indices.
        final BufferHelper sent = new BufferHelper(new Object[]{"name", single, several, 7L});
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(sent);
        }
        final BufferHelper received;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            received = (BufferHelper) in.readObject();
        }
        // The buffers are handed over outside the object stream, taken straight from the sender;
        // assertSame on all[1] then shows getAll puts those very handles back in the item's place,
        // not copies read from the stream.
        received.setByteBuffers(sent.getByteBuffers());
        final Object[] all = received.getAll();
        assertEquals("name", all[0]);
        assertSame(single, all[1]);
        assertArrayEquals(several, (Object[]) all[2]);
        assertEquals(7L, all[3]);
    }

    @Test
    public void outputIsDrainedByLabLineByLineAndALineInProgressWaits() {
        final ProcessInstance one = ProcessInstance.getLabInstance(1);
        final ProcessInstance two = ProcessInstance.getLabInstance(2);
        // The last argument caps what is kept per lab: '0123456789\n' is eleven characters, only
        // the last eight, '3456789\n', survive, so the drained line is 'Lab 1: 3456789'.
        final DrainableOutput output = new DrainableOutputImpl(Arrays.asList(one, two), true, 8);
        // Lab 2's text is added first, yet the drain lists lab 1 before lab 2, so lines come out
        // in the order of the instance list given to the constructor.
        output.addOutput(two, new String[]{"b\n"});
        // A chunk boundary does not end a line: 'hal' and 'f' join into 'half', which has no
        // newline yet and so waits.
        output.addOutput(one, new String[]{"a\nhal", "f"});
        assertArrayEquals(new String[]{"Lab 1: a", "Lab 2: b"}, output.drainOutput());
        // Unlike drainOutput, drainAllOutput also returns the unfinished 'half', prefixed like a
        // complete line.
        assertArrayEquals(new String[]{"Lab 1: half"}, output.drainAllOutput());
        output.addOutput(one, new String[]{"0123456789\n"});
        assertArrayEquals(new String[]{"Lab 1: 3456789"}, output.drainOutput());
    }
}
