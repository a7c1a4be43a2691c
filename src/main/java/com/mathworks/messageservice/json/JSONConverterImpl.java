/*
 * Converts between JSON text and Java objects with Gson, adding a tagging scheme for types that
 * need custom handling. On output, values whose class matches a registered JSONTypeConverter are
 * written as an object with __type__ and __value__ keys. On input, such two-key objects are looked
 * up by their __type__ and handed to that converter. Untyped input is walked recursively, turning
 * JSON objects into HashMaps and JSON arrays into Java arrays that are typed when all elements
 * share one class. Each registration changes the builder and rebuilds the Gson instance, so later
 * conversions use it.
 */
package com.mathworks.messageservice.json;

import com.google.gson.BufferedImageConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.messageservice.json.converters.JSONTypeConverter;

import java.awt.image.BufferedImage;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSONConverterImpl implements JSONCustomConverters {
    private static final String TYPE_IMAGE = "image";
    /**
     * Converters keyed by __type__ name, used when reading tagged objects.
     */
    private final Map<String, JSONTypeConverter> typeConverterRegistry;
    private Gson gson;
    /**
     * Shared tagging serializer that Gson calls for every class registered through it. Field
     * initializers run before the constructor body, so it already exists when
     * registerCustomConverters uses it.
     */
    Object jsonConverter = new MessageJSONCustomConverter();
    GsonBuilder gsonBuilder;
    /**
     * Converters keyed by __type__ name, used by the tagging serializer when writing. The
     * constructor and the three-argument registerConverter fill it alongside
     * typeConverterRegistry.
     */
    private Map<String, JSONTypeConverter> customConverters = new HashMap<String, JSONTypeConverter>();

    @SuppressWarnings( {"unchecked"})
    public JSONConverterImpl() {
        gsonBuilder = new GsonBuilder();
        registerCustomConverters(gsonBuilder);
        typeConverterRegistry = new HashMap<String, JSONTypeConverter>();
        typeConverterRegistry.put(TYPE_IMAGE, new BufferedImageConverter());
        // Gson is created only after the adapters are on the builder, because a Gson instance does
        // not pick up adapters added to its builder later.
        gson = gsonBuilder.create();
    }

    private void registerCustomConverters(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(BufferedImage.class, jsonConverter);
        customConverters.put(TYPE_IMAGE, new BufferedImageConverter());
    }

    public <T> T convertFromJson(String str, Class<T> theClass) {
        return gson.fromJson(str, theClass);
    }

    public Object convertFromJson(String str) {
        // Gson reads an untyped JSON object as a Map and a JSON array as a List; both are then
        // rewritten by the recursive conversion below.
        Object object = gson.fromJson(str, Object.class);
        if (object instanceof Map) {
            object = convertTreeMap((Map) object);
        }
        return convertObject(object);
    }

    private Object convertObject(Object object) {
        if (object instanceof List) {
            return convertList((List) object);
        } else if (object instanceof Map) {
            return convertTreeMap((Map) object);
        } else {
            return object;
        }
    }

    /**
     * Elements are converted first, so nested lists become arrays before the outer array's type is
     * chosen. Example: ["a","b"] gives a String[2], [["a"],["b"]] gives a String[][], ["a",null]
     * stays an Object[], and an empty list yields an Object[0].
     */
    private Object convertList(List object) {
        Object[] objs = object.toArray();
        for (int itr = 0; itr < objs.length; itr++) {
            objs[itr] = convertObject(objs[itr]);
        }
        if (isHomogeneous(objs)) {
            final Class<?> type = getArrayType(objs);
            final Object newArray = Array.newInstance(type, Array.getLength(objs));
            System.arraycopy(objs, 0, newArray, 0, Array.getLength(objs));
            return newArray;
        } else {
            return objs;
        }
    }

    @SuppressWarnings( {"unchecked"})
    private Object convertTreeMap(Map treeMap) {
        Object retval;
        // Only a map with exactly the two keys __type__ and __value__ is a tagged value. The whole
        // map goes to the converter registered for that name, an unknown name gives null, and a
        // non-string __type__ fails the cast.
        if (treeMap.keySet().size() == 2 && treeMap.containsKey("__type__") && treeMap.containsKey("__value__")) {
            String type = (String) treeMap.get("__type__");
            JSONTypeConverter converter = typeConverterRegistry.get(type);
            retval = (converter != null) ? converter.deserialize(treeMap) : null;
        } else {
            // Any other map is rebuilt as a HashMap with the same keys and recursively converted
            // values.
            retval = new HashMap();
            Set<Map.Entry> entries = treeMap.entrySet();
            for (Map.Entry entry : entries) {
                ((Map) retval).put(entry.getKey(), convertObject(entry.getValue()));
            }
        }
        return retval;
    }

    public String convertToJson(Object obj) {
        JsonElement result;
        // Anything other than a Map is declared as Object, and Gson then writes it with the
        // adapter for its runtime class.
        if (obj instanceof Map) {
            result = gson.toJsonTree(obj, Map.class);
        } else {
            result = gson.toJsonTree(obj, Object.class);
        }

        return result.toString();
    }

    /**
     * Zero elements, or one non-null element, counts as homogeneous. Any null element makes the
     * array mixed.
     */
    private boolean isHomogeneous(Object[] objects) {
        if (objects.length > 0) {
            final Type firstElementType = objects[0] == null ? null : objects[0].getClass();
            for (Object element : objects) {
                if (element == null || element.getClass() != firstElementType) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Called only after isHomogeneous returns true, so a non-empty array has a non-null first
     * element whose class every element shares.
     */
    private Class<?> getArrayType(Object[] objects) {
        if (objects.length > 0) {
            return objects[0].getClass();
        } else {
            return Object.class;
        }
    }

    /**
     * Registers a tagged converter. The hierarchy adapter sends clazz and its subclasses through
     * the tagging serializer, and the name goes into both maps, replacing any converter already
     * stored under it. Gson is then rebuilt.
     */
    @Override
    public void registerConverter(Class clazz, String property, JSONTypeConverter converter) {
        gsonBuilder.registerTypeHierarchyAdapter(clazz, jsonConverter);
        typeConverterRegistry.put(property, converter);
        customConverters.put(property, converter);
        gson = gsonBuilder.create();
    }

    /**
     * Registers a plain Gson adapter with no __type__ tagging and rebuilds Gson so the adapter
     * takes effect.
     */
    @Override
    public void registerConverter(Class<?> clazz, Object converter) {
        gsonBuilder.registerTypeAdapter(clazz, converter);
        gson = gsonBuilder.create();
    }

    /**
     * An inner, non-static class, so it reads the enclosing instance's customConverters and sees
     * converters registered later.
     */
    public class MessageJSONCustomConverter implements JsonSerializer<Object> {

        public com.google.gson.JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            // Look for a custom converter that handles the src type.
            for (Map.Entry<String, JSONTypeConverter> converterEntry : customConverters.entrySet()) {
                // The handled type is read from the first generic interface the converter class
                // declares. Each converter class must therefore directly implement a parameterized
                // interface as its first interface, or this cast throws.
                final Class converterType = (Class) ((ParameterizedType) converterEntry.getValue().getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                // Converters are tried in HashMap order, so when several match the same class,
                // which one tags it is not fixed.
                if (converterType.isAssignableFrom(src.getClass())) {
                    // there is a custom serializer
                    JsonObject typeObj = new JsonObject();
                    typeObj.addProperty("__type__", converterEntry.getKey());
                    typeObj.add("__value__", converterEntry.getValue().serialize(src, context));
                    return typeObj;
                }
            }

            // No converter matched, so the object is serialized normally by its runtime class.
            return context.serialize(src, src.getClass());
        }
    }
}
