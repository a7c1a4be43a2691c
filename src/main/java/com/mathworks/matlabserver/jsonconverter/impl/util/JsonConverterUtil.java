/*
 * Helpers shared by the Gson converters for building and reading message JSON: tag names,
 * null-tolerant serialize and deserialize wrappers, uuid handling, fault-list extraction and
 * file-path output. The serialize-side helpers write an empty string in place of JSON null.
 * populateFromFileInfo combines them to add path, version and uuid to an object the caller
 * supplies.
 */
package com.mathworks.matlabserver.jsonconverter.impl.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.ArrayList;
import java.util.List;

public class JsonConverterUtil {

	// Separator
	public static final String SEPARATOR = "/";

	// Standard json tags
	public static final String JSON_TAG_EMPTY = "";
	public static final String JSON_TAG_MESSAGE_FAULTS = "messageFaults";
	public static final String JSON_TAG_FAULT = "fault";
	public static final String JSON_TAG_UUID = "uuid";

	// File info tags
	public static final String JSON_TAG_PATH = "path";
	public static final String JSON_TAG_FOLDER = "folder";
	public static final String JSON_TAG_FOLDER_CONTENTS = "folderContents";
	public static final String JSON_TAG_FILE_INFO = "fileInfo";
	public static final String JSON_TAG_FILE_CREATED_UTC = "createdUtc";
	public static final String JSON_TAG_FILE_CREATED = "created";
	public static final String JSON_TAG_FILE_MODIFIED_UTC = "modifiedUtc";
	public static final String JSON_TAG_FILE_MODIFIED = "modified";
	public static final String JSON_TAG_FILE_CONTENT = "content";
	public static final String JSON_TAG_SOURCE_PATH = "srcPath";
	public static final String JSON_TAG_DESTINATION_PATH = "destPath";
	public static final String JSON_TAG_EVAL_RESULTS = "results";
	public static final String JSON_TAG_EVAL_ERROR = "isError";
	public static final String JSON_TAG_VERSION = "version";

	/**
	 * Serializes with the object's runtime class rather than its declared type, so subclass fields
	 * are included; object must be non-null because its class is read.
	 */
	public static <T> JsonElement getField(final JsonSerializationContext context, final T object) {
		return context.serialize(object, object.getClass());
	}

	public static <T> JsonElement getEmptyJsonFieldifNull(final JsonSerializationContext context, final T object) {
		JsonElement elm = null;
		if (object != null) {
			elm = context.serialize(object, object.getClass());
		}
		// A null object, or one that serializes to JSON null, is replaced by a serialized empty
		// string, so a missing value is written as "" rather than null.
		return (elm != null && !elm.isJsonNull()) ? elm : getField(context, "");
	}

	public static <T> T getField(final JsonDeserializationContext context, final JsonElement object, final Class<T> clazz) {
		return context.deserialize(object, clazz);
	}

	public static <T extends JsonElement, MessageType> MessageType getEmptyFieldifNull(final JsonDeserializationContext context, final T object, Class<MessageType> clazz) {
		if (object == null) {
			// A missing element is turned into JSON null before deserializing, so the context
			// receives an element rather than a Java null.
			return getField(context, new JsonNull(), clazz);
		}
		return getField(context, object, clazz);
	}

	public static JsonElement getUuid(final JsonSerializationContext context, final AbstractMessageDO message) {
		// A null message yields an empty string; otherwise its uuid is serialized as a String, or
		// an empty string if the uuid is null.
		return context.serialize((message != null) ? getEmptyJsonFieldifNull(context, message.getUuid()).getAsString() : JSON_TAG_EMPTY, String.class);
	}

	public static String getUuid(final JsonDeserializationContext context, final JsonObject jsonObject) {
		// Returns an empty string when the object is null or has no uuid key.
		return (jsonObject != null && jsonObject.has(JSON_TAG_UUID)) ? getEmptyFieldifNull(context, jsonObject.get(JSON_TAG_UUID), String.class) : JSON_TAG_EMPTY;
	}

	public static FileInfoDO getFileInfo(final JsonObject jsonObject, final String fieldName) {
		FileInfoDO fileInfo = null;
		// An absent field yields null; a present one is read as a plain string path, and only that
		// path is given to the new FileInfoDO.
		final JsonElement element = jsonObject.has(fieldName) ? jsonObject.get(fieldName) : null;
		if (element != null) {
			String path = element.getAsString();
			fileInfo = new FileInfoDO(path);
		}
		return fileInfo;
	}

	public static List<MessageFaultDO> getMessageFaults(final JsonObject jsonObject, final JsonDeserializationContext context) {
		final JsonElement faultElement = jsonObject.get(JsonConverterUtil.JSON_TAG_MESSAGE_FAULTS);
		final List<MessageFaultDO> faults = new ArrayList<MessageFaultDO>();
		// The result is never null: a missing or non-array faults entry gives an empty list.
		if (faultElement != null && faultElement.isJsonArray()) {
			for (final JsonElement element : faultElement.getAsJsonArray()) {
				faults.add(context.deserialize(element, MessageFaultDO.class));
			}
		}
		return faults;
	}

	public static <MessageType extends FileInfoDO> JsonElement populateFromFileInfo(final MessageType message, final JsonObject jsonObject,
			final JsonSerializationContext context, final AbstractMessageDO obj) {
		// Joins the location and the separator, collapses doubled slashes, then appends the name:
		// location "/home/" and name "a.m" give "/home//", then "/home/", then "/home/a.m".
		String path = message != null ? (message.getLocation() + JsonConverterUtil.SEPARATOR).replace("//", "/") + message.getName() : JsonConverterUtil.JSON_TAG_EMPTY;
		final String version = (message != null && message.getVersion() != null) ? message.getVersion().getVersionNumber() : JsonConverterUtil.JSON_TAG_EMPTY;
		// A trailing separator is dropped only when the path is longer than one separator: an
		// empty name with location "/work" gives "/work", while a bare "/" stays as it is.
		jsonObject.add(JsonConverterUtil.JSON_TAG_PATH, JsonConverterUtil.getField(context, path.length() > JsonConverterUtil.SEPARATOR.length() && path.endsWith(JsonConverterUtil.SEPARATOR)
				? path.substring(0, path.length() - JsonConverterUtil.SEPARATOR.length()) : path));
		jsonObject.add(JsonConverterUtil.JSON_TAG_VERSION, JsonConverterUtil.getField(context, version));
		// The uuid is taken from obj, not from the file info message.
		jsonObject.add(JsonConverterUtil.JSON_TAG_UUID, JsonConverterUtil.getUuid(context, obj));
		return jsonObject;
	}
}
