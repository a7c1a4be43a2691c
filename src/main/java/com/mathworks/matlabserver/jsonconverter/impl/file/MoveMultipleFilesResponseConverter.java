/*
 * Translates MoveMultipleFilesResponseMessageDO to and from JSON. Serializing writes the first
 * entry of each file array as a nested FileInfoDO object under fileInfo and srcPath, followed by
 * optional fault and uuid and the required messageFaults. Deserializing reads fileInfo and srcPath
 * back through the context into one-element arrays, repairs empty names with splitNameFromPath,
 * and sets the uuid.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.MoveMultipleFilesResponseMessageDO;

import java.lang.reflect.Type;
import java.util.logging.Logger;

public class MoveMultipleFilesResponseConverter implements JsonDeserializer<MoveMultipleFilesResponseMessageDO>, JsonSerializer<MoveMultipleFilesResponseMessageDO> {

	private static final Logger logger = Logger.getLogger(MoveMultipleFilesResponseConverter.class.getName());

	@Override
	public JsonElement serialize(MoveMultipleFilesResponseMessageDO src,
			Type type,
			JsonSerializationContext jsonSerializationContext) {
		JsonObject jsonObject = new JsonObject();
		JsonElement jsonElement;
		MoveMultipleFilesResponseMessageDO moveMultipleFilesRequest = src;

		FileInfoDO[] fileInfoArray = moveMultipleFilesRequest.getFileInfoArray();
		// Only element 0 of each array is written; a null or empty array omits its key.
		if ((fileInfoArray != null) && (fileInfoArray.length > 0)) {
			jsonElement = jsonSerializationContext.serialize(fileInfoArray[0], FileInfoDO.class);
			jsonObject.add("fileInfo", jsonElement);
		}

		FileInfoDO[] srcFileInfoArray = moveMultipleFilesRequest.getSrcFileInfoArray();
		if ((srcFileInfoArray != null) && (srcFileInfoArray.length > 0)) {
			// Unlike the request converter, srcPath here holds a serialized FileInfoDO object, not
			// a joined path string.
			jsonElement = jsonSerializationContext.serialize(srcFileInfoArray[0], FileInfoDO.class);
			jsonObject.add("srcPath", jsonElement);
		}

		// fault is added only when non-null and is serialized by the context without an explicit
		// type.
		if (moveMultipleFilesRequest.getFault() != null) {
			jsonObject.add("fault", jsonSerializationContext.serialize(moveMultipleFilesRequest.getFault()));
		}
		
		if (moveMultipleFilesRequest.getUuid()!=null) {
			jsonObject.add("uuid", new JsonPrimitive(moveMultipleFilesRequest.getUuid()));
		}
		// getMessageFaults() must be non-null, since its runtime class is taken to choose the
		// serializer.
		jsonElement = jsonSerializationContext.serialize(moveMultipleFilesRequest.getMessageFaults(), moveMultipleFilesRequest.getMessageFaults().getClass());
		jsonObject.add("messageFaults", jsonElement);
		return jsonObject;
	}


	@Override
	public MoveMultipleFilesResponseMessageDO deserialize(JsonElement jsonElement,
			Type type,
			JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		// Returned with no fields set when type is not exactly MoveMultipleFilesResponseMessageDO.
		MoveMultipleFilesResponseMessageDO retval = new MoveMultipleFilesResponseMessageDO();
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		if (type == MoveMultipleFilesResponseMessageDO.class) {
			JsonElement elem;
			if ((elem = jsonObject.get("fileInfo")) != null) {
				// The nested object is decoded by whatever the context maps FileInfoDO to, then
				// its name is filled in if that left it null or empty.
				FileInfoDO fileInfo = jsonDeserializationContext.<FileInfoDO>deserialize(elem, FileInfoDO.class);
				splitNameFromPath(fileInfo);

				FileInfoDO[] fileInfoArr = new FileInfoDO[1];
				fileInfoArr[0] = fileInfo;

				retval.setFileInfoArray(fileInfoArr);
			}

			if ((elem = jsonObject.get("srcPath")) != null) {
				FileInfoDO srcFile = jsonDeserializationContext.<FileInfoDO>deserialize(elem, FileInfoDO.class);

				splitNameFromPath(srcFile);

				// Decoded entries always go into one-element arrays, matching serialize, which
				// writes only the first entry.
				FileInfoDO[] srcFileArr = new FileInfoDO[1];
				srcFileArr[0] = srcFile;
				retval.setSrcFileInfoArray(srcFileArr);
			}

			retval.setUuid(this.getUuid(jsonObject));

		}
		return retval;
	}

	private String getUuid(JsonObject jsonObject) {
		String retval = null;
		// A uuid that is not a JSON primitive makes getAsJsonPrimitive throw ClassCastException.
		JsonElement elem = jsonObject.getAsJsonPrimitive("uuid");
		if (elem!=null) {
			retval = elem.getAsString();
		}
		return retval;
	}

	/**
	 * Same repair as in MoveMultipleFilesRequestConverter: the given object is changed in place,
	 * and one with a non-empty name is left as is.
	 */
	private void splitNameFromPath(FileInfoDO fileInfo) {
		if ((fileInfo.getName() == null) || (fileInfo.getName().isEmpty())) {
			// No name was split off: re-split the location into name and location
			FileInfoDO standardFileInfo = new FileInfoDO(fileInfo.getLocation());
			fileInfo.setName(standardFileInfo.getName());
			fileInfo.setLocation(standardFileInfo.getLocation());
		}
	}
}
