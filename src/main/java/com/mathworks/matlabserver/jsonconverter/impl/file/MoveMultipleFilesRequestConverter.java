/*
 * Translates between MoveMultipleFilesRequestMessageDO and a flat JSON object of path strings.
 * Serializing joins location and name of the first source file into srcPath and of the destination
 * folder into destPath, plus an optional uuid. Deserializing passes those strings back into new
 * FileInfoDO objects and uses splitNameFromPath to fill in a name when construction left none.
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
import com.mathworks.matlabserver.internalservices.file.MoveMultipleFilesRequestMessageDO;

import java.lang.reflect.Type;
import java.util.logging.Logger;

public class MoveMultipleFilesRequestConverter implements JsonDeserializer<MoveMultipleFilesRequestMessageDO>, JsonSerializer<MoveMultipleFilesRequestMessageDO> {

	private static final Logger logger = Logger.getLogger(MoveMultipleFilesRequestConverter.class.getName());

	@Override
	public JsonElement serialize(MoveMultipleFilesRequestMessageDO src,
			Type type,
			JsonSerializationContext jsonSerializationContext) {
		JsonObject jsonObject = new JsonObject();
		JsonElement jsonElement;
		MoveMultipleFilesRequestMessageDO moveMultipleFilesRequest = src;

		FileInfoDO[] fileInfoArray = moveMultipleFilesRequest.getFileInfoArray();
		// Only element 0 is sent; an empty or null array produces no srcPath key. getLocation()
		// must be non-null for the endsWith check.
		if ((fileInfoArray != null) && (fileInfoArray.length > 0)) {
			FileInfoDO fileInfo = fileInfoArray[0];
			// A slash is inserted only when missing: location "/home/u" with name "a.m" gives
			// "/home/u/a.m", and location "/" gives "/a.m".
			String srcPath = fileInfo.getLocation() + ((fileInfo.getLocation().endsWith("/")) ? "" : "/") + fileInfo.getName();
			jsonElement = jsonSerializationContext.serialize(srcPath, String.class);
			jsonObject.add("srcPath", jsonElement);
		}

		FileInfoDO destDir = moveMultipleFilesRequest.getDestDir();
		if (destDir != null) {
			// The destination folder is flattened the same way, so its own name becomes the last
			// path segment.
			String destPath = destDir.getLocation() + ((destDir.getLocation().endsWith("/")) ? "" : "/") + destDir.getName();
			jsonElement = jsonSerializationContext.serialize(destPath, String.class);
			jsonObject.add("destPath", jsonElement);
		}

		if (moveMultipleFilesRequest.getUuid() != null) {
			jsonObject.add("uuid", jsonSerializationContext.serialize(moveMultipleFilesRequest.getUuid()));
		}
		return jsonObject;
	}


	@Override
	public MoveMultipleFilesRequestMessageDO deserialize(JsonElement jsonElement,
			Type type,
			JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		// This empty instance is what comes back when type is not exactly
		// MoveMultipleFilesRequestMessageDO; the populated one is built separately below.
		MoveMultipleFilesRequestMessageDO retval = new MoveMultipleFilesRequestMessageDO();
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		if (type == MoveMultipleFilesRequestMessageDO.class) {
			MoveMultipleFilesRequestMessageDO multipleFilesRequestMessageDO = new MoveMultipleFilesRequestMessageDO();
			JsonElement elem;

			if ((elem = jsonObject.get("destPath")) != null) {
				String destination = jsonDeserializationContext.<String>deserialize(elem, String.class);

				// The whole string goes to the constructor first, and splitNameFromPath only
				// adjusts the result if no name came out of it.
				FileInfoDO destinationFile = new FileInfoDO(destination);

				splitNameFromPath(destinationFile);

				multipleFilesRequestMessageDO.setDestDir(destinationFile);
			}

			if ((elem = jsonObject.get("srcPath")) != null) {
				String sourcePath = jsonDeserializationContext.<String>deserialize(elem, String.class);

				FileInfoDO sourceFile = new FileInfoDO(sourcePath);

				splitNameFromPath(sourceFile);

				// srcPath always decodes to a one-element array, matching serialize, which writes
				// only the first file.
				FileInfoDO[] srcFileArr = new FileInfoDO[1];
				srcFileArr[0] = sourceFile;
				multipleFilesRequestMessageDO.setFileInfoArray(srcFileArr);
			}
			
			multipleFilesRequestMessageDO.setUuid(this.getUuid(jsonObject));

			retval = multipleFilesRequestMessageDO;
		}

		return retval;
	}

	private String getUuid(JsonObject jsonObject) {
		String retval = null;
		// getAsJsonPrimitive casts the member, so a uuid given as an object or array throws
		// ClassCastException instead of being skipped.
		JsonElement elem = jsonObject.getAsJsonPrimitive("uuid");
		if (elem!=null) {
			retval = elem.getAsString();
		}
		return retval;
	}

	/**
	 * Mutates the given FileInfoDO in place and returns nothing; a non-empty name leaves it
	 * untouched.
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
