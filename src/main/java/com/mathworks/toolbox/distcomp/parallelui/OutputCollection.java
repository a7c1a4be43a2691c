/*
 * Keeps the shared record of a session. addCommand starts a CommandRecord, adds a history row and
 * adds a command line. addOutput splits each lab's text at newlines into lines of the current
 * command, and commandFinished flushes a lab's unfinished text and marks a failure. Every line
 * goes into fLines and then to each OutputDocument, which keeps only lines from its first line on
 * whose lab, or command destinations, it shows. Documents rebuild from fLines on refresh, so that
 * list is the one source of their content. OutputDocument.append rejects any call made off the
 * event thread.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;
import com.mathworks.services.ColorPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Everything the labs were told and answered in the Parallel Command Window: the commands, in
 * the history's table, and the lines each lab wrote for each command, in order. Each output
 * window shows this in a document of its own, with the lines of the labs it shows and the
 * commands sent to them. Output arrives on the labs' threads and is recorded on the Swing event
 * thread, a line at a time.
 */
class OutputCollection
{
    /** Paragraph attribute: the lab of an output line, 0 for a command line. */
    static final String SOURCE_ATTRIBUTE = "Source Attribute";
    /** Paragraph attribute: whether the line is shown on the alternate background. */
    static final String TOGGLE_ATTRIBUTE = "Toggle Attribute";
    /** Paragraph attribute: the prompt of a command line. */
    static final String PROMPT_ATTRIBUTE = "Prompt Attribute";
    /** Paragraph attribute: the command a line belongs to. */
    static final String RECORD_ATTRIBUTE = "Record Attribute";

    /**
     * Splits lab output into lines, and separates paragraphs in each document.
     */
    private static final String NEW_LINE = "\n";

    /**
     * Also hands out the alternating background flag for each new command, through isToggleNext.
     */
    private final CommandTableModel fTableModel = new CommandTableModel();
    /** The lines, in the order they came. */
    private final List<Line> fLines = new ArrayList<Line>();
    /**
     * A copy-on-write list, so append and isOutputAvailable loop over a snapshot. A document
     * created meanwhile does not disturb those loops.
     */
    private final List<OutputDocument> fDocuments = new CopyOnWriteArrayList<OutputDocument>();
    /** The start of a line a lab has not finished yet, by lab. */
    private final Map<Integer, StringBuilder> fPendingLines = new TreeMap<Integer, StringBuilder>();
    /**
     * Null until the first addCommand. Output that arrives before then is kept as lines with no
     * record, on the plain background and tied to no command.
     */
    private CommandRecord fCurrentRecord;
    /**
     * Read whenever a lab line is added to a document, and handed to that line's links. Links
     * built while it is null keep null.
     */
    private ParallelCommandWindow fCommandWindow;

    CommandTableModel getTableModel()
    {
        return fTableModel;
    }

    /** The window whose commands links in the output run. */
    void setCommandWindow(ParallelCommandWindow commandWindow)
    {
        fCommandWindow = commandWindow;
    }

    /**
     * Records a command sent to labs; the output that follows from them belongs to it.
     *
     * @return the command's record
     */
    CommandRecord addCommand(String command, String prompt, IntSet destinations)
    {
        // isToggleNext flips on every call, so successive commands alternate backgrounds: true,
        // false, true. Repeats that share one history row are included.
        final CommandRecord record = new CommandRecord(command, prompt, destinations, fTableModel.isToggleNext());
        // Set before the line is appended, so output arriving after this call belongs to this
        // command.
        fCurrentRecord = record;
        fTableModel.add(record);
        // Source 0 marks a command line. A document shows it when any of the command's
        // destinations is one of its sources.
        append(new Line(record, 0, command));
        return record;
    }

    /**
     * Records what a lab wrote for the current command; a line is shown once it is complete.
     */
    void addOutput(int lab, String output)
    {
        // Each lab gets its own buffer, so lines from labs writing at the same time are not mixed.
        StringBuilder pending = fPendingLines.get(lab);
        if (pending == null)
        {
            pending = new StringBuilder();
            fPendingLines.put(lab, pending);
        }
        pending.append(output);
        int end;
        // Takes every complete line off the front and leaves the rest waiting. Example: pending
        // "ab" plus "c", newline, "de", newline, "f" gives lines "abc" and "de" and leaves "f".
        while ((end = pending.indexOf(NEW_LINE)) >= 0)
        {
            append(new Line(fCurrentRecord, lab, pending.substring(0, end)));
            pending.delete(0, end + 1);
        }
    }

    /**
     * A lab finished the current command: what it left unfinished is shown, and the command is
     * marked when it failed.
     */
    void commandFinished(int lab, boolean failed)
    {
        // Removing the buffer lets the next command start with an empty one. An empty remainder
        // adds no line.
        final StringBuilder pending = fPendingLines.remove(lab);
        if (pending != null && pending.length() > 0)
        {
            append(new Line(fCurrentRecord, lab, pending.toString()));
        }
        // A failure on any one lab marks the command. The flag is set once and this method never
        // clears it. recordChanged makes the history redraw the row with a negative count.
        if (failed && fCurrentRecord != null && !fCurrentRecord.causedError())
        {
            fCurrentRecord.setCausedError(true);
            fTableModel.recordChanged(fCurrentRecord);
        }
    }

    /**
     * @return a document of the output of the labs, none yet
     */
    OutputDocument createDocument()
    {
        final OutputDocument document = new OutputDocument();
        fDocuments.add(document);
        return document;
    }

    private void append(Line line)
    {
        // fLines only grows, so the index passed is the line's lasting position. OutputDocument
        // compares that index with its fFirstLine.
        fLines.add(line);
        for (OutputDocument document : fDocuments)
        {
            document.append(line, fLines.size() - 1);
        }
    }

    /** A line of output or a command line. */
    private static final class Line
    {
        final CommandRecord iRecord;
        final int iSource;
        final String iText;

        Line(CommandRecord record, int source, String text)
        {
            iRecord = record;
            iSource = source;
            iText = text;
        }
    }

    /**
     * A command sent to the labs: its text and prompt, the labs it went to, and whether it failed
     * on one of them.
     */
    final class CommandRecord
    {
        /**
         * Non-static, so isOutputAvailable can reach the collection's documents. The record ties a
         * history row to its lines in every document.
         */
        private final String fCommand;
        private final String fPrompt;
        private final IntSet fDestinations;
        /**
         * Fixed at creation, and read directly by OutputDocument.append for the paragraph
         * background.
         */
        private final boolean fToggle;
        private boolean fCausedError;
        private TextStyleInfo fStyleInfo;

        CommandRecord(String command, String prompt, IntSet destinations, boolean toggle)
        {
            fCommand = command;
            fPrompt = prompt;
            // Copied here and again in getDestinations, so the caller's set and this one stay
            // separate.
            fDestinations = new IntSet(destinations);
            fToggle = toggle;
        }

        String getCommandString()
        {
            return fCommand;
        }

        String getPrompt()
        {
            return fPrompt;
        }

        IntSet getDestinations()
        {
            return new IntSet(fDestinations);
        }

        boolean causedError()
        {
            return fCausedError;
        }

        void setCausedError(boolean causedError)
        {
            fCausedError = causedError;
        }

        boolean isComment()
        {
            // Leading blanks are ignored, so "  % note" counts as a comment.
            return fCommand.trim().startsWith("%");
        }

        /** @return whether the command starts with the text */
        boolean matches(String start)
        {
            // No trimming, and case counts: "plot(x)" matches "plot" but not " plot".
            return fCommand.startsWith(start);
        }

        /** @return whether a window still shows the command's output */
        boolean isOutputAvailable()
        {
            // False once every document has been cleared past the command, or no longer shows any
            // of its destinations.
            for (OutputDocument document : fDocuments)
            {
                if (document.getElement(this) != null)
                {
                    return true;
                }
            }
            return false;
        }

        /** @return the colors of the command's syntax */
        TextStyleInfo getStyleInfo()
        {
            if (fStyleInfo == null)
            {
                // Built on first use and then kept, since the command text never changes.
                fStyleInfo = new SyntaxTextStyleInfo(TextSyntax.MATLAB, fCommand);
            }
            return fStyleInfo;
        }

        @Override
        public String toString()
        {
            return fCommand;
        }
    }

    /**
     * The commands of the history: a row a command, a command repeated at once counting in the
     * row before (its count in column 0, negative when the command failed), the prompt in column
     * 1 and the command's record in column 2. Deletions can be undone.
     */
    final class CommandTableModel extends AbstractTableModel
    {
        private final List<CommandRecord> fRecords = new ArrayList<CommandRecord>();
        private final List<Integer> fRepeats = new ArrayList<Integer>();
        /**
         * A stack of deletions, newest first. Each entry holds {row, record, repeat count} for
         * every row it removed, in ascending row order.
         */
        private final LinkedList<List<Object[]>> fDeletions = new LinkedList<List<Object[]>>();
        private boolean fToggle;

        private void add(final CommandRecord record)
        {
            final int last = fRecords.size() - 1;
            // Only the last row is compared, and both the command and the prompt must match.
            if (last >= 0 && fRecords.get(last).getCommandString().equals(record.getCommandString())
                && fRecords.get(last).getPrompt().equals(record.getPrompt()))
            {
                // The row keeps the newest record, so its error flag and style come from the
                // latest run. Example: x=1 entered three times in a row gives one row with count
                // 3.
                fRecords.set(last, record);
                fRepeats.set(last, fRepeats.get(last) + 1);
                fireTableRowsUpdated(last, last);
            }
            else
            {
                fRecords.add(record);
                fRepeats.add(1);
                fireTableRowsInserted(last + 1, last + 1);
            }
        }

        /** @return whether the next command's lines show on the alternate background */
        private boolean isToggleNext()
        {
            fToggle = !fToggle;
            return fToggle;
        }

        private void recordChanged(CommandRecord record)
        {
            // indexOf uses equals, which CommandRecord does not override, so it finds only the
            // same object. A record that a repeat replaced, or that was deleted, fires nothing.
            final int row = fRecords.indexOf(record);
            if (row >= 0)
            {
                fireTableRowsUpdated(row, row);
            }
        }

        public int getRowCount()
        {
            return fRecords.size();
        }

        public int getColumnCount()
        {
            return 3;
        }

        public Object getValueAt(int row, int column)
        {
            final CommandRecord record = fRecords.get(row);
            switch (column)
            {
                case 0:
                    // Example: a command run 3 times whose newest run failed shows -3.
                    return record.causedError() ? -fRepeats.get(row) : fRepeats.get(row);
                case 1:
                    return record.getPrompt();
                default:
                    return record;
            }
        }

        /** Deletes the rows, as one deletion that can be undone. */
        void delete(int[] rows)
        {
            final List<Object[]> deleted = new ArrayList<Object[]>();
            // Walks from the last index down, so removals do not shift the indices still to come;
            // rows must be ascending with no duplicates. Example: {1, 3} removes row 3, then row
            // 1.
            for (int i = rows.length - 1; i >= 0; i--)
            {
                final int row = rows[i];
                // Inserting at the front keeps the saved list ascending.
                deleted.add(0, new Object[] {row, fRecords.remove(row), fRepeats.remove(row)});
            }
            // An empty selection records no deletion, so there is nothing to undo for it.
            if (!deleted.isEmpty())
            {
                fDeletions.push(deleted);
                fireTableDataChanged();
            }
        }

        boolean anythingToUndo()
        {
            return !fDeletions.isEmpty();
        }

        /** Puts back the rows of the last deletion. */
        void undoLastDeletion()
        {
            if (fDeletions.isEmpty())
            {
                return;
            }
            for (Object[] row : fDeletions.pop())
            {
                // Rows go back in ascending order, so each lands at its old index. The index is
                // clamped to the current size when rows were removed since.
                final int index = Math.min((Integer) row[0], fRecords.size());
                fRecords.add(index, (CommandRecord) row[1]);
                fRepeats.add(index, (Integer) row[2]);
            }
            fireTableDataChanged();
        }
    }

    /**
     * The output a window shows: the lines of the labs it shows (its sources) and the commands
     * sent to them, from the last time it was cleared. Each paragraph is a line, with its lab
     * ({@link #SOURCE_ATTRIBUTE}, 0 for commands), the command it belongs to and its background.
     */
    final class OutputDocument extends DefaultStyledDocument
    {
        /**
         * Empty at first, so the document shows nothing until setSources.
         */
        private IntSet fSources = new IntSet();
        /** The first line of the collection this document shows. */
        private int fFirstLine;

        private OutputDocument()
        {
        }

        IntSet getSources()
        {
            return new IntSet(fSources);
        }

        /** Shows the output of other labs (from the first line not cleared). */
        void setSources(IntSet sources)
        {
            fSources = new IntSet(sources);
            refresh();
        }

        /** Builds the document's content again. */
        void refresh()
        {
            try
            {
                // Empties the document and re-adds every line from fFirstLine on. append does the
                // filtering, so new sources and clearing both take effect in this one pass.
                remove(0, getLength());
            }
            catch (BadLocationException e)
            {
                throw new IllegalStateException(e);
            }
            for (int i = fFirstLine; i < fLines.size(); i++)
            {
                append(fLines.get(i), i);
            }
        }

        void clear()
        {
            // Hides what is recorded so far, in this document only. The history and other
            // documents keep it, and later lines show as they arrive.
            fFirstLine = fLines.size();
            refresh();
        }

        private boolean shows(Line line)
        {
            // Example: sources {1, 2} show a command sent to {2, 3} and the output of lab 2, but
            // not the output of lab 3.
            return line.iSource == 0 ? fSources.containsAny(line.iRecord.getDestinations()) : fSources.contains(line.iSource);
        }

        private void append(final Line line, final int index)
        {
            // Checked before filtering, so every call off the event thread fails, including calls
            // made through refresh.
            if (!SwingUtilities.isEventDispatchThread())
            {
                throw new IllegalStateException("Output is recorded on the event thread");
            }
            // Lines before fFirstLine were cleared from this document.
            if (index < fFirstLine || !shows(line))
            {
                return;
            }
            try
            {
                final int start = getLength();
                // A separator goes before every line except the first, so each line is one
                // paragraph and the text ends without a newline.
                if (start > 0)
                {
                    insertString(start, NEW_LINE, null);
                }
                final int textStart = getLength();
                if (line.iSource == 0)
                {
                    // Style offsets are relative to the command text, so textStart is added.
                    // Passing false merges the style with the attributes already there.
                    insertString(textStart, line.iText, null);
                    final TextStyleInfo style = line.iRecord.getStyleInfo();
                    for (int i = 0; i < style.getAttributesCount(); i++)
                    {
                        final AttributeSet attributes = style.getAttributes(i);
                        if (attributes != null)
                        {
                            setCharacterAttributes(textStart + style.getAttributesStart(i),
                                                   style.getAttributesLength(i), attributes, false);
                        }
                    }
                }
                else
                {
                    // Strips the anchors. Each link's range is relative to the shown text and is
                    // shifted by textStart.
                    final HyperLinkScanner scanner = new HyperLinkScanner(line.iText);
                    insertString(textStart, scanner.getText(), null);
                    for (int i = 0; i < scanner.getLinkCount(); i++)
                    {
                        final SimpleAttributeSet link = new SimpleAttributeSet();
                        // Each link gets an attribute set of its own, holding an OutputHyperLink,
                        // the preferred link color and an underline.
                        link.addAttribute(HyperLinkScanner.HYPER_LINK_ATTRIBUTE,
                                          new OutputHyperLink(scanner.getLink(i), fCommandWindow));
                        StyleConstants.setForeground(link, ColorPrefs.getColorPref("Colors_HTML_HTMLLinks"));
                        StyleConstants.setUnderline(link, true);
                        setCharacterAttributes(textStart + scanner.getLinkStart(i), scanner.getLinkLength(i), link, false);
                    }
                }
                // Replaces the paragraph's attributes with its lab, its background, its record
                // when it has one and, for a command line, its prompt.
                final SimpleAttributeSet paragraph = new SimpleAttributeSet();
                paragraph.addAttribute(SOURCE_ATTRIBUTE, line.iSource);
                // Lines with no record use the plain background.
                paragraph.addAttribute(TOGGLE_ATTRIBUTE, line.iRecord != null && line.iRecord.fToggle);
                if (line.iRecord != null)
                {
                    paragraph.addAttribute(RECORD_ATTRIBUTE, line.iRecord);
                }
                if (line.iSource == 0)
                {
                    // Only addCommand makes command lines, and it always gives them a record.
                    paragraph.addAttribute(PROMPT_ATTRIBUTE, line.iRecord.getPrompt());
                }
                // The length is at least 1, so an empty line still sets the attributes of the
                // paragraph it starts.
                setParagraphAttributes(textStart, Math.max(1, getLength() - textStart), paragraph, true);
            }
            catch (BadLocationException e)
            {
                throw new IllegalStateException(e);
            }
        }

        /**
         * @return the paragraph of the command's line, or null when this document does not show it
         */
        Element getElement(CommandRecord record)
        {
            // A linear scan over the paragraphs. It matches the record by identity and only on the
            // command line, not on the command's output lines.
            final Element root = getDefaultRootElement();
            for (int i = 0; i < root.getElementCount(); i++)
            {
                final Element paragraph = root.getElement(i);
                final AttributeSet attributes = paragraph.getAttributes();
                if (attributes.getAttribute(RECORD_ATTRIBUTE) == record
                    && Integer.valueOf(0).equals(attributes.getAttribute(SOURCE_ATTRIBUTE)))
                {
                    return paragraph;
                }
            }
            return null;
        }

        private CommandRecord getRecord(Element paragraph)
        {
            // Null for a null paragraph, and for lines that have no record.
            return paragraph == null ? null : (CommandRecord) paragraph.getAttributes().getAttribute(RECORD_ATTRIBUTE);
        }

        /** @return the command the paragraph's line belongs to, or null */
        String getCommandString(Element paragraph)
        {
            final CommandRecord record = getRecord(paragraph);
            return record == null ? null : record.getCommandString();
        }

        /** @return the prompt of the command the paragraph's line belongs to, or null */
        String getPromptString(Element paragraph)
        {
            final CommandRecord record = getRecord(paragraph);
            return record == null ? null : record.getPrompt();
        }

        /** @return the colors of the command the paragraph's line belongs to */
        StyleRange[] getStyleRanges(Element paragraph)
        {
            final CommandRecord record = getRecord(paragraph);
            // An empty array, not null, when the line belongs to no command.
            return record == null ? new StyleRange[0] : record.getStyleInfo().getStyleRanges();
        }
    }
}
