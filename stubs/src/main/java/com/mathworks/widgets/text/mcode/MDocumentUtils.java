/*
 * Stand-in for the host editor's queries on a document of code: the lines that start a function
 * ("function ... name(...)") and the function's name.
 */
package com.mathworks.widgets.text.mcode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

public final class MDocumentUtils {
    private static final Pattern FUNCTION =
            Pattern.compile("^\\s*function\\s+(?:.*=\\s*)?([A-Za-z]\\w*)");

    private MDocumentUtils() {
    }

    public static int[] getZeroBasedLineNumbersOfFunctions(BaseDocument document) throws BadLocationException {
        String[] lines = lines(document);
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < lines.length; i++) {
            if (FUNCTION.matcher(lines[i]).find()) {
                found.add(i);
            }
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = found.get(i);
        }
        return result;
    }

    public static String getFunctionName(BaseDocument document, int zeroBasedLine) throws BadLocationException {
        Matcher matcher = FUNCTION.matcher(lines(document)[zeroBasedLine]);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String[] lines(BaseDocument document) throws BadLocationException {
        return document.getText(0, document.getLength()).split("\n", -1);
    }
}
