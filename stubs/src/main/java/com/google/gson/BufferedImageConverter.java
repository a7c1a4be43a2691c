/*
 * Stand-in for the image converter that the desktop program ships in gson's package and that gson
 * itself lacks: turns a BufferedImage into a PNG data URL for the JSON message service and back.
 */
package com.google.gson;

import com.mathworks.messageservice.json.converters.JSONTypeConverter;
import com.mathworks.messageservice.utils.ImageSerializationUtils;

import java.awt.image.BufferedImage;
import java.util.Map;

public class BufferedImageConverter implements JSONTypeConverter<BufferedImage> {
    @Override
    public JsonElement serialize(BufferedImage src, JsonSerializationContext context) {
        return new JsonPrimitive(ImageSerializationUtils.getDataUrlFromImage(src));
    }

    @Override
    public BufferedImage deserialize(Map deserializedObj) {
        return ImageSerializationUtils.getImageFromDataUrl((String) deserializedObj.get(VALUE_FIELD));
    }
}
