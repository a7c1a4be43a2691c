package com.mathworks.matlabserver.common.fileservice;

import com.mathworks.matlabserver.internalservices.file.FileInfoDO;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Common functions for manipulating file names
 */
public class FileUtils {
    private static final Logger logger = Logger.getLogger(FileUtils.class.getName());
    /**
     * The name must start with a letter, continue with letters, digits or underscores, and end in
     * lowercase ".m". For example, "run_2.m" passes, while "2run.m" and "a-b.m" fail.
     */
    private static final Pattern mFileMatcher = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*\\.m$");
    // For strict pattern match
    public static Pattern illegalCharPattern;
    static {
        // Chosen once at class load from the host OS; '<' and '>' are rejected only on Windows.
        if (SystemUtils.IS_OS_WINDOWS) {
            illegalCharPattern = Pattern.compile("[\\t\\n\\x0B\\f\\r?:\"\\<>|]+");
        }
        else {
            illegalCharPattern = Pattern.compile("[\\t\\n\\x0B\\f\\r?:\"\\|]+");
        }
    }

    public final static Pattern illegalCharPattern_scriptName = Pattern.compile("[\\*&<>]+");

    /**
     * Validate whether it is a valid m file path. It allows files with name begining with a char/lower case/upper case.
     *
     * @param fullPath - can be null, empty, a file, or an invalid path
     * @return true - o/w return false
     */
    public static boolean isValidMFile(String fullPath) {
        // Null or blank input is invalid here, unlike isValidFileName, which accepts empty input
        // and throws on null.
        boolean isValid = StringUtils.isNotBlank(fullPath);
        if (isValid) {
            // Separators are normalized first so that both '/' and '\' split the name from the
            // path.
            fullPath = FilenameUtils.separatorsToSystem(fullPath);
            isValid = FileUtils.isValidMFile(getFilePath(fullPath, File.separator), getFileName(fullPath, File.separator));
        }
        return isValid;
    }

    /**
     * Validate whether it is a valid m file path. It allows files with name begining with a char/lower case/upper case.
     *
     * @param path     - can be empty, or an invalid path
     * @param fileName - can be empty, or invalid filename
     * @return true - o/w return false
     */
    public static boolean isValidMFile(String path, String fileName) {
        boolean isValid = FileUtils.isValidPath(path, fileName);
        if (isValid) {
            // Runs only when the path check passed. The name must contain none of *, &, <, > and
            // must also fit the m-file syntax.
            isValid = !illegalCharPattern_scriptName.matcher(fileName).find() && FileUtils.mFileMatcher.matcher(fileName).matches();
        }

        return isValid;
    }

    /**
     * Validate file/folder path name. Empty name is allowed.
     *
     * @param fullPath - valid/invalid file/folder path, or empty.
     * @return true - o/w return false
     */
    public static boolean isValidFileName(String fullPath) {
        // Null input throws NullPointerException; only the empty string is accepted outright.
        if (fullPath.isEmpty()) {
            return true;
        }

        fullPath = FilenameUtils.separatorsToSystem(fullPath);
        return isValidFileName(getFilePath(fullPath, File.separator), getFileName(fullPath, File.separator));
    }

    /**
     * Validate file name. It can be empty filename or full filename.
     *
     * @param path     - can be empty, or an invalid path.
     * @param fileName - can be invalid filename, or empty filename.
     * @return true - o/w return false
     */
    public static boolean isValidFileName(String path, String fileName) {
        // Names ending in ".m" get the stricter m-file rules; all other names get only the
        // illegal-character check.
        if (FilenameUtils.isExtension(fileName, "m")) {
            return isValidMFile(path, fileName);
        }
        return isValidPath(path, fileName);
    }

    /**
     * Check if the file type is considered editable by the UFR editor, basically if
     * it is a text file.
     *
     * @param fileInfo the UFR file entry
     * @return boolean true if it is an editable file type.
     */
    public static boolean isTextFile(FileInfoDO fileInfo) {
        boolean returnValue = false;

        String ext = null;
        // Null entries or null names fall back to a name with no extension, so they report false.
        String fileName = "badNameNoExtension";

        if ((fileInfo != null) && (fileInfo.getName() != null)) {
            fileName = fileInfo.getName();
        }

        ext = FilenameUtils.getExtension(fileName);

        if (ext != null) {
            // The comparison ignores case, so "DATA.CSV" counts as text.
            if ((ext.compareToIgnoreCase("txt") == 0) ||
                (ext.compareToIgnoreCase("m") == 0) ||
                (ext.compareToIgnoreCase("html") == 0) ||
                (ext.compareToIgnoreCase("log") == 0) ||
                (ext.compareToIgnoreCase("dia") == 0) ||
                (ext.compareToIgnoreCase("dlm") == 0) ||
                (ext.compareToIgnoreCase("csv") == 0))
            {
                returnValue = true;
            }
        }

        return returnValue;
    }

    //Decode a uri using apache commons-httpclient
    public static String ufsUriDecode(String input) {
        // Keeps the untouched input, which is returned unchanged if decoding fails; the failure is
        // only logged.
        String retVal = input;

        // For example, "a+b%20c" becomes "a%2bb%20c" before decoding and comes out as "a+b c".
        input = input.replace("+", "%2b"); //keep "+" as a literal plus sign after decoding
        try {
            retVal = URIUtil.decode(input);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in ufsUriDecode: " + input, e);
        }
        return retVal;
    }

    public static String getFilePath(String fullPath, String separator) {
        if (fullPath == null || separator == null || separator.isEmpty()) {
            return null;
        }

        // Splits at the last separator. For example, "a/b/c.m" gives path "a/b", and a string with
        // no separator gives path "".
        int indexName = fullPath.lastIndexOf(separator);
        if (indexName < 0) {
            return "";
        }

        return fullPath.substring(0, indexName);
    }

    public static String getFileName(String fullPath, String separator) {
        if (fullPath == null || separator == null || separator.isEmpty()) {
            return null;
        }

        int indexName = fullPath.lastIndexOf(separator);

        // With no separator, indexName is -1, so the whole string is the name, and "a/b/" yields
        // an empty name. Only one character is skipped, so the separator is assumed to be one
        // character long.
        return fullPath.substring(indexName + 1);
    }

    // Just check if the path name is not illegal
    // No name syntax check
    private static boolean isValidPath(String path, String fileName) {
        boolean isValid = true;

        // An empty path and an empty name each skip their check, so ("", "") is valid.
        if (!path.isEmpty()) {
            // Invalid path structure
            int prefixLength = FilenameUtils.getPrefixLength(path);
            // getPrefixLength returns -1 for a root it cannot parse. Otherwise the prefix is
            // skipped, so the ':' in "C:\dir" is not flagged.
            if (prefixLength < 0) {
                isValid = false;
            } else {
                // Check illegal chars
                isValid = !illegalCharPattern.matcher(path.substring(prefixLength)).find();
            }
        }

        // &= keeps an earlier path failure; a clean name cannot make the result valid again.
        if (!fileName.isEmpty()) {
            // Check illegal chars
            isValid &= !illegalCharPattern.matcher(fileName).find();
        }

        return isValid;
    }
}
