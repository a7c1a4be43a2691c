/*
 * Tests how JsonConverterServiceImpl handles file information. Time stamps round-trip through
 * their UTC fields, and a single path string is split into location and name and then joined back.
 * Move requests map srcPath to a file list and destPath to a target directory.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParseException;
import com.mathworks.matlabserver.internalservices.file.DeleteFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.MoveMultipleFilesRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.ClassLookupServiceImpl;
import com.mathworks.matlabserver.jsonconverter.impl.JsonConverterServiceImpl;

import java.util.Date;
import org.junit.Test;

public class FileInfoConverterTest {

    private final JsonConverterServiceImpl converter = new JsonConverterServiceImpl(new ClassLookupServiceImpl());

    @Test
    public void theUtcTimeWinsAndKeepsTheInstant() {
        final FileInfoDO info = new FileInfoDO("/work/a.m");
        // The millisecond part (123) is not zero, so the round trip must keep full millisecond
        // precision.
        info.setModified(new Date(1420453230123L));
        final String json = converter.convertToJson(info);
        final FileInfoDO back = converter.convertFromJson(json, FileInfoDO.class);
        assertEquals(1420453230123L, back.getModified().getTime());
        // The location keeps its trailing slash, and the name is the part after the last slash.
        assertEquals("/work/", back.getLocation());
        assertEquals("a.m", back.getName());
        // A time that was never set is still null after the round trip.
        assertNull(back.getCreated());
        // "modified" alone is not read when "modifiedUtc" is there.
        final FileInfoDO utc = converter.convertFromJson("{\"modified\":\"garbage\",\"modifiedUtc\":\"2015-01-05T10:20:30.000Z\"}", FileInfoDO.class);
        // The value comes from modifiedUtc, with milliseconds .000, and the unreadable plain field
        // is not an error.
        assertEquals(1420453230000L, utc.getModified().getTime());
    }

    /**
     * A UTC field in the wrong format throws JsonParseException instead of leaving the date null.
     */
    @Test(expected = JsonParseException.class)
    public void aMalformedUtcTimeFailsTheConversion() {
        converter.convertFromJson("{\"createdUtc\":\"5 Jan 2015\"}", FileInfoDO.class);
    }

    @Test
    public void pathsSplitIntoLocationAndNameAndJoinBack() {
        final DeleteFileRequestMessageDO delete = converter.convertFromJson("{\"path\":\"/work/sub/b.m\",\"uuid\":\"d\"}", DeleteFileRequestMessageDO.class);
        assertEquals("/work/sub/", delete.getFileInfo().getLocation());
        assertEquals("b.m", delete.getFileInfo().getName());
        // Written back, the file information collapses into one path field again, with an empty
        // version and the uuid. Whitespace is stripped so only the content is compared.
        assertEquals("{\"path\":\"/work/sub/b.m\",\"version\":\"\",\"uuid\":\"d\"}", converter.convertToJson(delete).replaceAll("\\s", ""));

        // srcPath becomes the first entry of the file array. destPath becomes a directory whose
        // location is the whole path.
        final MoveMultipleFilesRequestMessageDO move = converter.convertFromJson("{\"srcPath\":\"/a/b.m\",\"destPath\":\"/c/\"}", MoveMultipleFilesRequestMessageDO.class);
        assertEquals("b.m", move.getFileInfoArray()[0].getName());
        assertEquals("/c/", move.getDestDir().getLocation());
        // No uuid or version is written for this message, unlike the delete request.
        assertEquals("{\"srcPath\":\"/a/b.m\",\"destPath\":\"/c/\"}", converter.convertToJson(move).replaceAll("\\s", ""));
    }
}
