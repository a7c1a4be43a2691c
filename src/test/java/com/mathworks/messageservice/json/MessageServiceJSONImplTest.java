/*
 * Tests the JSON converter and the JSON message service. Untyped JSON becomes maps, strings and
 * arrays whose element type follows their contents. A type registered with a tag is written as an
 * object holding __type__ and __value__, and it is read back into that type. Raw byte messages
 * given to the service reach subscribers as converted objects, and other message kinds are
 * refused.
 */
package com.mathworks.messageservice.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageRaw;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.messageservice.json.converters.JSONTypeConverter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MessageServiceJSONImplTest {

    /** A type the test teaches the converter, tagged "point" in JSON. */
    static final class Point {
        /**
         * The only state, and the only thing the converter writes out.
         */
        final int x;

        Point(int x) {
            this.x = x;
        }
    }

    static final class PointConverter implements JSONTypeConverter<Point> {
        @Override
        public JsonElement serialize(Point src, JsonSerializationContext context) {
            return new JsonPrimitive(src.x);
        }

        @Override
        public Point deserialize(Map deserializedObj) {
            return new Point(((Double) deserializedObj.get(VALUE_FIELD)).intValue());
        }
    }

    @Test
    public void untypedJsonBecomesMapsAndTypedArrays() {
        final Object converted = new JSONConverterImpl().convertFromJson("{\"n\":[1,2],\"mixed\":[\"a\",1],\"s\":\"t\"}");
        final Map<?, ?> map = (Map<?, ?>) converted;
        // An array holding only numbers becomes Double[].
        assertArrayEquals(new Double[]{1.0, 2.0}, (Double[]) map.get("n"));
        // An array mixing a string and a number falls back to Object[].
        assertEquals(Object[].class, map.get("mixed").getClass());
        assertEquals("t", map.get("s"));
    }

    @Test
    public void registeredTypesTravelTaggedAndComeBack() {
        final JSONConverterImpl converter = new JSONConverterImpl();
        // Registration binds both directions, class to tag for writing and tag to converter for
        // reading, so it must come before either conversion.
        converter.registerConverter(Point.class, "point", new PointConverter());
        final String json = converter.convertToJson(new Point(7));
        assertEquals("{\"__type__\":\"point\",\"__value__\":7}", json);
        assertEquals(7, ((Point) converter.convertFromJson(json)).x);
        // An unknown tag converts to nothing, a third key makes it a plain map.
        assertEquals(null, converter.convertFromJson("{\"__type__\":\"none\",\"__value__\":1}"));
        assertTrue(converter.convertFromJson("{\"__type__\":\"point\",\"__value__\":1,\"x\":2}") instanceof Map);
    }

    @Test
    public void incomingBytesReachSubscribersAsObjects() {
        final MessageServiceJSONImpl service = new MessageServiceJSONImpl();
        final List<Object> received = new ArrayList<>();
        service.subscribe("/json/**", new Subscriber() {
            @Override
            public void handle(Message message) {
                received.add(message.getData());
            }
        });
        // The bytes are decoded as UTF-8 and parsed, so the subscriber receives a Map rather than
        // the raw bytes.
        service.handleMessage(new MessageRaw("/json/in", "{\"k\":\"v\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, received.size());
        assertEquals("v", ((Map<?, ?>) received.get(0)).get("k"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherMessageKindsAreRefused() {
        // The channel is valid and the data is an Integer. The expected exception therefore
        // depends on the message not being a MessageRaw.
        new MessageServiceJSONImpl().handleMessage(new Message() {
            @Override
            public String getChannel() {
                return "/json";
            }

            @Override
            public Object getData() {
                return 1;
            }
        });
    }
}
