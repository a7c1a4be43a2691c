/*
 * Answers a syntax highlighting request for MATLAB code. getSyntaxHighlighting first lexes the
 * code into parallel arrays of token offsets and categories, then parses it to find cell line
 * ranges, and both go into the returned response. It then schedules a job on the Swing event
 * thread that finds the code's function declarations, sorts them by name and publishes them with
 * the code on the "/matlabfunctions" message channel, apart from the response.
 */
package com.mathworks.matlabserver.worker.services.syntaxhighlighting.impl11b;

import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingRequestMessageDO;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.SyntaxHighlighting;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.widgets.text.matlab.MatlabTokenInfo;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MLexer;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.cell.Cell;
import com.mathworks.widgets.text.mcode.cell.CellUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenCategory;

public class SyntaxHighlightingImpl implements SyntaxHighlighting {

    @Override
    public SyntaxHighlightingResponseMessageDO getSyntaxHighlighting(SyntaxHighlightingRequestMessageDO request) {
        
        SyntaxHighlightingResponseMessageDO response = new SyntaxHighlightingResponseMessageDO();
        
        SyntaxHighlightingImpl.addSyntaxHighlighting(request, response);
        SyntaxHighlightingImpl.addCells(request, response);

        // Any exception from scheduling the publish is only printed, so the highlighting response
        // is still returned.
        try {
            publishFunctionsList(request);    
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return response;
    }
    
    private static void publishFunctionsList(final SyntaxHighlightingRequestMessageDO request) throws BadLocationException, InvocationTargetException, InterruptedException{
        final String matlabCode = request.getMatlabCode();

        // invokeLater queues the work and returns at once; the function list is built and
        // published later, possibly after the response has already gone back.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {  
            Map finalFunctionsMap = null;
            try {
              finalFunctionsMap = buildFunctionsMap(matlabCode);
            }
            catch(Exception e) {
              // On a failure the map stays null and is published as null anyway.
              System.out.println(e);
            }
            final MessageService messageService = MessageServiceFactory.getMessageService();
            messageService.publish("/matlabfunctions", finalFunctionsMap); 
          }
        });
    }
      
    /**
     * Returns a map with "matlabCode" holding the input and "functions" holding one map per
     * function, each with its "functionName" and its zero-based "lineNumber" as an Integer.
     */
    public static Map buildFunctionsMap(String matlabCode) throws BadLocationException{
        Map finalMap = new HashMap();
        finalMap.put("matlabCode", matlabCode);
        List<Map<String, String>> popupActions = new ArrayList<Map<String, String>>();
        // Loading the text into a document of the MATLAB editor kit lets MDocumentUtils find the
        // function lines and names in it.
        BaseDocument document = new BaseDocument(new MLanguage().createDefaultKit().getClass(), false);
        document.insertString(0, matlabCode, null);
        int[] functionLineNumbers = MDocumentUtils.getZeroBasedLineNumbersOfFunctions(document);
          
        for(int i = 0; i < functionLineNumbers.length; i++){
            int functionLineNumber = functionLineNumbers[i];
            String functionName = MDocumentUtils.getFunctionName(document, functionLineNumber);
            Map functionMap = new HashMap();
            functionMap.put("functionName", functionName);
            functionMap.put("lineNumber", functionLineNumber);
            popupActions.add(functionMap);

            // The list is sorted after each addition, so it is ordered by name when the loop ends;
            // an entry with a null name compares equal to any other.
            Collections.sort(popupActions, new Comparator<Map<String, String> >() {
                @Override
                public int compare(Map<String, String> p1, Map<String, String> p2) {
                    String functionName1 = p1.get("functionName");
                    String functionName2 = p2.get("functionName");

                    if(functionName1 != null && functionName2 != null){
                        return functionName1.compareTo(functionName2);
                    }
                    return 0;
                }
            });
        }
        // Code with no functions still gets an empty "functions" list.
        finalMap.put("functions", popupActions);
        return finalMap;
    }

    private static void addSyntaxHighlighting(SyntaxHighlightingRequestMessageDO request, SyntaxHighlightingResponseMessageDO response) {
        // Lex the input and set response message
        char[] matlabCode = request.getMatlabCode().toCharArray();

        // Lexing starts from the lexer's initial state and covers the whole character array, so
        // each call treats the code as one complete text.
        MatlabTokenInfo tokenInfo = MLexer.getInstance().tokenizeLines(MLexer.getInstance().getInitialTokenizerState(), matlabCode, 0, matlabCode.length);

        // The offsets and categories arrays are index-aligned: entry i of each describes token i.
        int[] offsets = new int[tokenInfo.getNumTokens()];
        response.setOffsets(offsets);

        int[] tokenCategories = new int[tokenInfo.getNumTokens()];
        response.setTokens(tokenCategories);

        for (int tokenIndex = 0; tokenIndex < tokenInfo.getNumTokens(); tokenIndex++) {

            BaseTokenID tokenId = (BaseTokenID) MTokenContext.getTokenID(tokenInfo.getToken(tokenIndex));
            TokenCategory category = tokenId.getCategory();

            // When a token ID has no category, its own numeric ID is sent in place of a category
            // ID.
            tokenCategories[tokenIndex] = (category == null) ? tokenId.getNumericID() : category.getNumericID();
            offsets[tokenIndex] = tokenInfo.getOffset(tokenIndex);
        }
    }

    private static void addCells(SyntaxHighlightingRequestMessageDO request, SyntaxHighlightingResponseMessageDO response) {
        // Find cells and set response message
        MTree tree = MTree.parse(request.getMatlabCode());
        // Cell locations are computed only for a valid parse tree; otherwise an empty array is
        // sent.
        response.setValidTree(tree.isValid());

        if (tree.isValid()) {

            List<Cell> cells = CellUtils.getCellLocationsAsList(tree.findAsList(MTree.NodeType.CELL_TITLE), request.getMatlabCode());

            int[] locations = new int[cells.size() * 2];
            int counter = 0;
            for (Cell c : cells) {
                locations[counter++] = c.getStartLine() - 1;
                locations[counter++] = c.getEndLine() - 1;
            }
            response.setCellLocations(locations);

        } else {
            response.setCellLocations(new int[0]);
        }

    }

}
