package com.mathworks.publishparser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class PublishParserUtils {
    private static final Pattern COPYRIGHT_PATTERN = Pattern.compile("%[\\s\\t]*(Copyright\\s*[\\d-]+[^\\n]*Example Vendor Co\\.)");
    /**
     * Because \s also matches line feeds, the removal takes any line breaks and spaces directly
     * before the call along with it.
     */
    private static final String DISPLAY_END_OF_DEMO_REGEX = "[\\s\\t]*displayEndOfDemoMessage\\(mfilename\\)";
    
    private PublishParserUtils() {
        //INSTANTIATION not allowed
    };
    
    static String readFile(File file) throws FileNotFoundException {
        StringBuilder contents = new StringBuilder();
        // The \Z delimiter matches only at the end of input, so one next() normally returns the
        // whole file; an empty file leaves hasNext false and yields an empty string.
        Scanner scanner = new Scanner(file).useDelimiter("\\Z");
        try {
            while (scanner.hasNext()) {
                contents.append(scanner.next());
            }
        } finally {
            scanner.close();
        }
        return contents.toString();
    }

    /**
     * Replaces CR LF and single CR with LF, removes the
     * displayEndOfDemoMessage call and moves the copyright line to the end.
     */
    public static String preProcessForRichScriptConversion(String contents) {
        // CR LF must be replaced before lone CR; in the other order each CR LF would turn into two
        // line feeds.
        contents = contents.replaceAll("\\r\\n", "\n");
        contents = contents.replaceAll("\\r", "\n");
        
        contents = contents.replaceAll(DISPLAY_END_OF_DEMO_REGEX, "");
        
        Matcher copyRightMatcher = COPYRIGHT_PATTERN.matcher(contents);
        StringBuffer result = new StringBuffer();
        String text = contents;
        
        //This code checks if the file contains copyright and moves it to end of the file
        if (copyRightMatcher.find()) {
            // Only the first match is moved; the removed text starts at "%", so the line feed
            // after it stays. The end then gets a "%% " line and a comment line with the group 1
            // text between underscores.
            copyRightMatcher.appendReplacement(result, "");
            copyRightMatcher.appendTail(result);
            result.append("\n");
            result.append("%% ").append("\n");
            result.append("% _").append(copyRightMatcher.group(1)).append("_").append("\n");
            text = result.toString();
        }
        return text;
    }
    
    /*
     * This API takes a XML document and return the contents as String  
     */
    public static String getDocumentAsString(Document xmlDocument) throws Exception  {
        // The cast requires the document's implementation to support DOM Load and Save; the UTF-8
        // setting sets the declared encoding while characters go to the StringWriter.
        DOMImplementationLS impl = (DOMImplementationLS) xmlDocument.getImplementation();
        LSSerializer serializer = impl.createLSSerializer();
        LSOutput output = impl.createLSOutput();
        output.setEncoding("UTF-8");
        StringWriter writer = new StringWriter();
        output.setCharacterStream(writer);
        serializer.write(xmlDocument, output);
        return writer.toString();
    }
    
    static String encodeControlCharacters(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            if (isCharacterNotVisible(currentChar)) {
                result.append('?');
            } else {
                result.append(currentChar);
            }
        }
        return result.toString();
    }
    
    private static boolean isCharacterNotVisible(char currentChar) {
        return Character.isISOControl(currentChar) && currentChar != '\n' && currentChar != '\r' && currentChar != '\t';
    }
    
    static String findUrl(String text) {
        // A link must start at the beginning of the text, after whitespace or after "(", and runs
        // until whitespace or an excluded character.
        Pattern urlPattern = Pattern.compile("(?<=^|\\s|\\()" + "((http|file|ftp|mailto):[^\\s\\<\\>\\|\\<\\{\\}\\|\\\\\\^\\[\\]\\`]+)");
        Matcher urlMatcher = urlPattern.matcher(text);
        StringBuffer result = new StringBuffer();
        while (urlMatcher.find()) {
            int endIndex = urlMatcher.end() - 1;
            int excessWordLength = 0;
            // For a match ending in ")." the loop steps back twice, so excessWordLength is 2 and
            // those two characters are written after the closing ">".
            while (text.charAt(endIndex) == '.' || text.charAt(endIndex) == ',' || text.charAt(endIndex) == '?' || text.charAt(endIndex) == ':'
                    || text.charAt(endIndex) == ';' || text.charAt(endIndex) == '!' || text.charAt(endIndex) == '\"' 
                        || text.charAt(endIndex) == ')' || text.charAt(endIndex) == '\'') {
                //Trailing characters . , ? : ; ! " ' ) are kept outside the link
                endIndex--;
                excessWordLength++;
            }
            urlMatcher.appendReplacement(result, Matcher.quoteReplacement("<" + text.substring(urlMatcher.start(), urlMatcher.end() - excessWordLength) + ">" + text.substring(urlMatcher.end() - excessWordLength, urlMatcher.end())));
        }
        urlMatcher.appendTail(result);
        
        String urlReplacedString = result.toString();
        // This pass runs on the wrapped text; an address right after "<mailto:" is not wrapped
        // again, since the lookbehind rejects ":" and the local part cannot contain ":".
        Pattern emailPattern = Pattern.compile("(?<=^|\\s|\\()" + "([a-zA-Z0-9\\_\\-\\.]+\\@[a-zA-Z0-9\\_\\-\\.]+\\." + "[a-zA-Z]+)");
        Matcher emailMatcher = emailPattern.matcher(urlReplacedString);
        StringBuffer finalResult = new StringBuffer();
        while (emailMatcher.find()) {
            emailMatcher.appendReplacement(finalResult, "<mailto:" + emailMatcher.group() + " " + emailMatcher.group() + ">");
        }
        emailMatcher.appendTail(finalResult);
        // Line feeds become spaces only after both passes, so during matching they still end
        // links.
        return finalResult.toString().replace("\n", " "); 
    }

    static String findSpecialSymbols(String text) {
        // (TM) is replaced only after a word character or "++" and before a non-word character or
        // the end, so "C++(TM) x" is converted while "a (TM)" is left alone; (R) below follows the
        // same rule.
        Pattern trademarkPattern = Pattern.compile("(?<=(?:\\w|\\+\\+))" + "(\\(TM\\))" + "(?=\\W|$)");
        Matcher trademarkMatcher = trademarkPattern.matcher(text);
        StringBuffer result = new StringBuffer();

        while (trademarkMatcher.find()) {
            trademarkMatcher.appendReplacement(result, "\u2122");
        }
        trademarkMatcher.appendTail(result);

        String trademarkReplacedString = result.toString();
        Pattern registeredPattern = Pattern.compile("(?<=(?:\\w|\\+\\+))" + "(\\(R\\))" + "(?=$|\\W)");
        Matcher registeredMatcher = registeredPattern.matcher(trademarkReplacedString);
        StringBuffer finalResult = new StringBuffer();
        while (registeredMatcher.find()) {
            registeredMatcher.appendReplacement(finalResult, "\u00AE");
        }
        registeredMatcher.appendTail(finalResult);
        return finalResult.toString();
    }
}
