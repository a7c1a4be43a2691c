/*
 * Serializes FileInfoDO by reflection and adds a second, ISO-8601 text form of its two date
 * fields. A static block collects the class's declared instance fields, makes them accessible, and
 * sets aside "modified" and "created" so they are handled apart from the rest. serialize writes
 * every other field under its own name through the Gson context, then writes each date both in the
 * context's Date form and as ISO text under "modifiedUtc" or "createdUtc". deserialize reads the
 * same generic fields back and, for each date, prefers the ISO text over the plain Date form.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class FileInfoConverter implements JsonDeserializer, JsonSerializer {
    private static final Logger logger = Logger.getLogger(FileInfoConverter.class.getName());
    /**
     * Joda's full ISO date-time format, with milliseconds and zone offset, used both to print and
     * to parse the Utc keys; Joda formatters are immutable, so one shared instance serves every
     * call.
     */
    private static DateTimeFormatter dateUtcFormatter = ISODateTimeFormat.dateTime();
    /**
     * Holds the fields handled generically; after the static block it contains only non-static
     * fields other than modified and created. Because it is a HashSet, its iteration order, and so
     * the key order in the JSON, is not fixed.
     */
    private static HashSet<Field> fieldSet = new HashSet<Field>(Arrays.asList(FileInfoDO.class.getDeclaredFields()));
    /**
     * Set by the static block only if FileInfoDO declares a field with exactly this name;
     * serialize and deserialize both depend on it being found.
     */
    private static Field modifiedDateField;
    private static Field createdDateField;

    static {
        Iterator iterator = fieldSet.iterator();
        while (iterator.hasNext()) {
            Field field = (Field) iterator.next();
            // Static fields are dropped so that class constants are neither written to JSON nor
            // overwritten on read.
            if (Modifier.isStatic(field.getModifiers())){
                iterator.remove();
            } else {
                // Lets get and set work on private fields; it is done once here rather than on
                // every call.
                field.setAccessible(true);

                if(field.getName().equals("modified")) {
                    modifiedDateField = field;
                    iterator.remove();
                }

                if(field.getName().equals("created")) {
                    createdDateField = field;
                    iterator.remove();
                }
            }
        }
    }

    public JsonElement serialize(Object o,
                                 Type type,
                                 JsonSerializationContext jsonSerializationContext){

        JsonObject jsonObject = new JsonObject();
        if (o instanceof FileInfoDO) {
            for (Field field : fieldSet) {

                try {
                    // Each value is serialized by the field's declared type, not its runtime
                    // class; a field that fails is logged and left out, while the other fields are
                    // still written.
                    JsonElement element = jsonSerializationContext.serialize(field.get(o), field.getType());
                    jsonObject.add(field.getName(), element);
                } catch (IllegalArgumentException e) {
                    logger.warning("IllegalArgumentException on serializing: " + field.getName());
                } catch (IllegalAccessException e) {
                    logger.warning("Access exception on serializing field: " + field.getName());
                }
            }

            try {
                // Process modified date field and its 'modifiedUtc' form
                // If this field is null, both entries are written as null.
                Date modifiedDate = (Date) modifiedDateField.get(o);
                if (modifiedDate == null) {

                    // Gson's JsonObject stores a null value as JSON null, so both keys appear with
                    // null rather than being omitted.
                    jsonObject.add("modified", null);
                    jsonObject.add("modifiedUtc", null);
                } else {
                    // serialize date field
                    jsonObject.add("modified", jsonSerializationContext.serialize(modifiedDate, modifiedDateField.getType()));

                    // serialize UTC date field
                    DateTime mdt = new DateTime(modifiedDate);
                    // The DateTime is in the JVM default zone, so the printed text ends with that
                    // zone's offset and is a UTC time only when the default zone is UTC.
                    String serializedDate = dateUtcFormatter.print(mdt);
                    JsonElement elementUtcDate = jsonSerializationContext.serialize(serializedDate, String.class);
                    jsonObject.add("modifiedUtc", elementUtcDate);
                }

                // Process created date field and its 'createdUtc' form
                // If this field is null, both entries are written as null
                Date createdDate = (Date) createdDateField.get(o);
                if (createdDate == null) {
                    jsonObject.add("created", null);
                    jsonObject.add("createdUtc", null);
                } else {
                    jsonObject.add("created", jsonSerializationContext.serialize(createdDate, createdDateField.getType()));
                    DateTime mdt = new DateTime(createdDate);
                    String serializedDate = dateUtcFormatter.print(mdt);
                    JsonElement elementUtcDate = jsonSerializationContext.serialize(serializedDate, String.class);
                    jsonObject.add("createdUtc", elementUtcDate);
                }

            } catch (IllegalArgumentException e) {
                logger.warning("IllegalArgumentException on serializing a UTC date field: " + e.getMessage());
            } catch (IllegalAccessException e) {
                logger.warning("Access exception on serializing a UTC date field: " + e.getMessage());
            }
        }
        return jsonObject;
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        FileInfoDO fileInfo = new FileInfoDO();
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        for (Field field : fieldSet) {
            // A key missing from the JSON yields null, which is then set on the field and replaces
            // any value the constructor gave it; a primitive field cannot take null and ends up in
            // the logged IllegalArgumentException branch.
            Object fieldValue = jsonDeserializationContext.deserialize(jsonObject.get(field.getName()), field.getType());
            try {
                field.set(fileInfo, fieldValue);
            } catch (IllegalArgumentException e) {
                logger.warning("IllegalArgumentException on deserializing: " + field.getName());
            } catch (IllegalAccessException e) {
                logger.warning("Access exception on deserializing field: " + field.getName());
            }
        }

        // Process the Date fields and attempts to use the UTC version of those fields.
        // The fields are populated using these options, in order below:
        // 1. Read the UTC form of the date field (modifiedUtc or createdUtc)
        // 2. If 1. does not exist, read the date value of those fields (modified or created)
        // 3. If both 1 and 2 does not exist, leave those field unpopulated
        // Note: This is consistent with the strategy in the serialize method

        JsonElement fileModifiedJson = jsonObject.get("modifiedUtc");
        if(fileModifiedJson != null && !fileModifiedJson.isJsonNull()) {
            try {
                String serializedDateString = fileModifiedJson.getAsString();
                // The parser accepts the same ISO form that serialize prints, and the offset in
                // the text fixes the instant, so the resulting Date does not depend on the
                // reader's zone.
                Date deserializedDate = dateUtcFormatter.parseDateTime(serializedDateString).toDate();
                fileInfo.setModified(deserializedDate);
            } catch (IllegalArgumentException e) {
                // A malformed timestamp aborts the whole deserialization instead of falling back
                // to the "modified" key.
                throw new JsonParseException("Failure on deserializing the file modified timestamp in UTC: " + fileModifiedJson.getAsString(), e);
            }
        } else {
            // The 'modifiedUtc' field is not present, so we will try the 'modified' field
            fileModifiedJson = jsonObject.get("modified");
            if(fileModifiedJson != null && !fileModifiedJson.isJsonNull()) {
                // The result is discarded; the call only makes a JSON object value throw before
                // the Date deserialization is tried.
                fileModifiedJson.getAsString();
                Date deserializedDate = (Date) jsonDeserializationContext.deserialize(jsonObject.get(modifiedDateField.getName()), modifiedDateField.getType());
                fileInfo.setModified(deserializedDate);
            }
        }

        // The created date follows the same order as the modified date: ISO text first, then the
        // plain Date form, otherwise left unset.
        JsonElement fileCreatedJson = jsonObject.get("createdUtc");
        if(fileCreatedJson != null && !fileCreatedJson.isJsonNull()) {
            try {
                String serializedDateString = fileCreatedJson.getAsString();
                Date deserializedDate = dateUtcFormatter.parseDateTime(serializedDateString).toDate();
                fileInfo.setCreated(deserializedDate);
            } catch (IllegalArgumentException e) {
                throw new JsonParseException("Failure on deserializing the file created timestamp in UTC: " + fileCreatedJson.getAsString(), e);
            }
        } else {
            // The 'createdUtc' field is not present, so we will try the 'created' field
            fileCreatedJson = jsonObject.get("created");
            if(fileCreatedJson != null && !fileCreatedJson.isJsonNull()) {
                fileCreatedJson.getAsString();
                Date deserializedDate = (Date) jsonDeserializationContext.deserialize(jsonObject.get(createdDateField.getName()), createdDateField.getType());
                fileInfo.setCreated(deserializedDate);
            }
        }

        return fileInfo;
    }
}
