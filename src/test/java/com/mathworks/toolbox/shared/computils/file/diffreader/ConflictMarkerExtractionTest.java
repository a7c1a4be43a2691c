/*
 * Checks detection of conflict blocks in a text file and the split of that file into a mine copy
 * and a theirs copy. A block is a line starting with exactly seven '<', then a line of seven '=',
 * then a line of seven '>'. Text outside blocks goes to both copies, the part before '=' goes to
 * mine and the part after goes to theirs, and the marker lines are dropped.
 * UserDefinedConflictExtractionParameters holds the input and target files,
 * FileNotifyingConflictMarkerExtractor writes the targets, and both the extractor and
 * ConflictMarkerDetector accept a MutableCancellationStatus.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.shared.computils.file.diffreader.detection.ConflictMarkerDetector;
import com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.FileNotifyingConflictMarkerExtractor;
import com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui.UserDefinedConflictExtractionParameters;
import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.shared.computils.tasks.MutableCancellationStatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConflictMarkerExtractionTest {

    /**
     * TemporaryFolder gives each test its own empty directory and removes it afterwards, so file
     * names may repeat between tests.
     */
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        final File file = new File(fFolder.getRoot(), name);
        // The text is written as raw UTF-8 bytes, so line endings such as \r\n reach the file
        // exactly as given.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aConflictedFileSplitsIntoItsTwoSides() throws IOException {
        // Traced: "top" goes to both sides, "x = 1;" and "y = 1;" go to mine, "x = 2;" goes to
        // theirs, and "end" goes to both.
        final File conflicted = write("a.m", "top\n<<<<<<< mine\nx = 1;\ny = 1;\n=======\nx = 2;\n>>>>>>> theirs\nend\n");
        assertTrue(new ConflictMarkerDetector(conflicted).detectConflicts());
        final UserDefinedConflictExtractionParameters parameters = new UserDefinedConflictExtractionParameters(conflicted);
        new FileNotifyingConflictMarkerExtractor(parameters, new MutableCancellationStatus()).extract();
        // The default mine target sits beside the input, with _mine inserted before the extension:
        // a.m becomes a_mine.m.
        assertEquals(new File(fFolder.getRoot(), "a_mine.m"), parameters.getMineFile());
        assertEquals("top\nx = 1;\ny = 1;\nend\n", read(parameters.getMineFile()));
        assertEquals("top\nx = 2;\nend\n", read(parameters.getTheirsFile()));
    }

    @Test
    public void onlyWholeMarkerLinesAtTheStartOfALineCount() throws IOException {
        // None of these opens a block: the first marker follows "a ", and the next line has eight
        // '<'. The '=' and '>' lines after them are therefore ignored.
        assertFalse(new ConflictMarkerDetector(write("b.m", "a <<<<<<< b\n<<<<<<<< eight\n=======\n>>>>>>> x\n")).detectConflicts());
        // An unfinished block is left as it is on both sides
        final File open = write("c.m", "<<<<<<< mine\nx\n=======\ny\n");
        // Without a closing '>' line, the detector reports no conflict.
        assertFalse(new ConflictMarkerDetector(open).detectConflicts());
        final UserDefinedConflictExtractionParameters parameters = new UserDefinedConflictExtractionParameters(open);
        new FileNotifyingConflictMarkerExtractor(parameters, new MutableCancellationStatus()).extract();
        // Extraction still runs on such a file and copies every line, markers included, unchanged
        // to both sides.
        assertEquals(read(open), read(parameters.getMineFile()));
        assertEquals(read(open), read(parameters.getTheirsFile()));
    }

    @Test
    public void mineCanBeExtractedOverTheConflictedFile() throws IOException {
        // Every line ends in \r\n, and the expected outputs show that the endings are kept.
        final File conflicted = write("d.m", "<<<<<<< mine\r\nmine\r\n=======\r\ntheirs\r\n>>>>>>> theirs\r\n");
        final UserDefinedConflictExtractionParameters parameters = new UserDefinedConflictExtractionParameters(conflicted);
        // Mine is written back over the input file instead of to a separate file, while theirs
        // still goes to its own target.
        parameters.setToExtractMineOverConflicted();
        new FileNotifyingConflictMarkerExtractor(parameters, new MutableCancellationStatus()).extract();
        assertEquals("mine\r\n", read(conflicted));
        assertEquals("theirs\r\n", read(parameters.getTheirsFile()));
    }

    @Test
    public void bothSidesToOneFileOrACancelledTaskAreRefused() throws IOException {
        final File conflicted = write("e.m", "<<<<<<< mine\na\n=======\nb\n>>>>>>> theirs\n");
        final UserDefinedConflictExtractionParameters parameters = new UserDefinedConflictExtractionParameters(conflicted);
        // Pointing both targets at one file must make extract throw FileException, and the test
        // relies on the message containing "must be different files".
        parameters.setTheirsFile(parameters.getMineFile());
        try {
            new FileNotifyingConflictMarkerExtractor(parameters, new MutableCancellationStatus()).extract();
            fail("one file for both sides");
        } catch (FileException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("must be different files"));
        }
        final MutableCancellationStatus cancelled = new MutableCancellationStatus();
        // The status is cancelled before detection starts, so detectConflicts must throw
        // CancelledException with its fixed message.
        cancelled.cancel();
        try {
            new ConflictMarkerDetector(conflicted, cancelled).detectConflicts();
            fail("cancelled");
        } catch (CancelledException e) {
            assertEquals("The operation was cancelled.", e.getMessage());
        }
    }
}
