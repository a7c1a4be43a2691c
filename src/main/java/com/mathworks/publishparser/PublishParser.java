/*
 * Turns script text into DOM nodes by chaining an ANTLR lexer, a parser that builds a tree, and a
 * tree walker that writes nodes into a Document supplied by the caller. getDomFragment runs the
 * Cell lexer, parser and walker and catches every error, while getRichScriptFragment runs the
 * RichScript chain and lets errors reach the caller. convertMToRichScript reads a file,
 * preprocesses it, appends the fragment from getRichScriptFragment under a w:body element and
 * serializes the whole document to a string.
 */
package com.mathworks.publishparser;

import com.mathworks.xml.XMLUtils;

import java.io.File;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * <p>
 * This class contains the methods used to parse the MATLAB Source Code
 * </p>
 *
 */
public class PublishParser {
    /**
     * The fragment is created from doc so that its nodes can be appended into that document; the
     * two index arguments are passed only to the walker.
     */
    public static DocumentFragment getDomFragment(Document doc, String contents, int evalFirstRuleIndex, int evalRuleCount) {
        DocumentFragment fragment = doc.createDocumentFragment();
        try {
            CellLexer lexer = new CellLexer(new ANTLRStringStream(contents));
            CellParser parser = new CellParser(new CommonTokenStream(lexer));
            CellParser.cell_document_return safetyCell = parser.cell_document();
            CommonTree safetyTree = (CommonTree) safetyCell.getTree();
            CommonTreeNodeStream treeNodeStream = new CommonTreeNodeStream(safetyTree);
            CellWalker walker = new CellWalker(treeNodeStream);
            fragment = walker.start(doc, evalFirstRuleIndex, evalRuleCount);
        } catch (Exception e) {
            // on failure the empty fragment is returned
        } catch (Throwable e) {
            // on failure the empty fragment is returned
        }
        return fragment;
    }
    
    public static String convertMToRichScript(File file) throws Exception {
        Document document = XMLUtils.createDocument("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "w:document");
        Element root = document.getDocumentElement();
        
        Element body = document.createElement("w:body");
        root.appendChild(body);

        String contents = PublishParserUtils.readFile(file);
        
        // Appending a line feed makes the text end with a line terminator even when the file did
        // not.
        contents = PublishParserUtils.preProcessForRichScriptConversion(contents) + "\n";
        body.appendChild(getRichScriptFragment(document, contents));
        return PublishParserUtils.getDocumentAsString(document);
    }
    
    /**
     * Unlike getDomFragment, nothing is caught here, so parse failures and any other exceptions
     * reach the caller.
     */
    public static DocumentFragment getRichScriptFragment(Document doc, String contents) throws RecognitionException {
        RichScriptCellLexer lexer = new RichScriptCellLexer(new ANTLRStringStream(contents));
        RichScriptCellParser parser = new RichScriptCellParser(new CommonTokenStream(lexer));
        RichScriptCellParser.cell_document_return root = parser.cell_document();
        CommonTree rootTree = (CommonTree) root.getTree();
        CommonTreeNodeStream treeNodeStream = new CommonTreeNodeStream(rootTree);
        RichScriptCellWalker walker = new RichScriptCellWalker(treeNodeStream);
        return walker.start(doc);
    }
}
