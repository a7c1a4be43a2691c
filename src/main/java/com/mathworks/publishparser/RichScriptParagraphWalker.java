/*
 * Walks a paragraph-level ANTLR tree and turns it into Word-style DOM nodes (w:p, w:pPr, w:r, w:t)
 * collected in a DocumentFragment. start stores the target Document in the dom field, then
 * statement matches one node and recursively walks its children. Each branch first builds its
 * children's fragment, then either reuses that fragment's text content or wraps it into new
 * paragraphs. Plain and list-item text is re-parsed through getBlockFragment, which hands it to
 * BlockLexer, BlockParser and RichScriptBlockWalker over the same Document. Code and formatted
 * blocks become one monospace paragraph per line, and list branches add a numbering id to their
 * items' paragraph properties.
 */
package com.mathworks.publishparser;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Tree walker whose token type constants must agree with the tree it is fed, because statement
 * dispatches on the raw integers, for example 9 for BULLETED_LIST and 25 for CODE_BLOCK.
 */
public class RichScriptParagraphWalker extends TreeParser {
    /**
     * Indexed by token type, so tokenNames[9] is "BULLETED_LIST", and entries 2 and 3 are the DOWN
     * and UP markers that statement matches around each node's children; getTokenNames hands this
     * array to error reporting.
     */
    public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "PARAGRAPHS", "PARAGRAPH", "FORMATTED_PARAGRAPH", "NON_FORMATTED_PARAGRAPH", "TEXTNODE", "BULLETED_LIST", "NUMBERED_LIST", "LIST_ITEM", "WHITE_SPACE", "HTML_BLOCK_END", "HTML_BLOCK", "IMAGE_START", "IMAGE_BLOCK", "LATEX_BLOCK", "LATEX_BLOCK_START", "LATEX_BLOCK_END", "INCLUDE_BLOCK", "INCLUDE_BLOCK_START", "INCLUDE_BLOCK_END", "MATH_BLOCK", "MATH_BLOCK_START", "CODE_BLOCK", "CODE_START", "MATH_BLOCK_END", "PARAGRAPH_SEPARATOR", "LIST_ORD_SECOND", "LEADING_WHITE_SPACES", "NEW_LINE", "FORMATTED_PARAGRAPH_START", "LIST_ORD_START", "LIST_UNORD_START", "LIST_UNORD_SECOND", "HTML_BLOCK_START", "IMAGE_END", "CR", "LF", "ANYTHING" };
    /**
     * Matched by start after the single top-level statement, so a second top-level node is a
     * recognition error.
     */
    public static final int EOF = -1;
    public static final int PARAGRAPHS = 4;
    public static final int PARAGRAPH = 5;
    public static final int FORMATTED_PARAGRAPH = 6;
    public static final int NON_FORMATTED_PARAGRAPH = 7;
    public static final int TEXTNODE = 8;
    public static final int BULLETED_LIST = 9;
    public static final int NUMBERED_LIST = 10;
    public static final int LIST_ITEM = 11;
    public static final int WHITE_SPACE = 12;
    public static final int HTML_BLOCK_END = 13;
    public static final int HTML_BLOCK = 14;
    public static final int IMAGE_START = 15;
    public static final int IMAGE_BLOCK = 16;
    public static final int LATEX_BLOCK = 17;
    public static final int LATEX_BLOCK_START = 18;
    public static final int LATEX_BLOCK_END = 19;
    public static final int INCLUDE_BLOCK = 20;
    public static final int INCLUDE_BLOCK_START = 21;
    public static final int INCLUDE_BLOCK_END = 22;
    public static final int MATH_BLOCK = 23;
    public static final int MATH_BLOCK_START = 24;
    public static final int CODE_BLOCK = 25;
    public static final int CODE_START = 26;
    public static final int MATH_BLOCK_END = 27;
    public static final int PARAGRAPH_SEPARATOR = 28;
    public static final int LIST_ORD_SECOND = 29;
    public static final int LEADING_WHITE_SPACES = 30;
    public static final int NEW_LINE = 31;
    public static final int FORMATTED_PARAGRAPH_START = 32;
    public static final int LIST_ORD_START = 33;
    public static final int LIST_UNORD_START = 34;
    public static final int LIST_UNORD_SECOND = 35;
    public static final int HTML_BLOCK_START = 36;
    public static final int IMAGE_END = 37;
    public static final int CR = 38;
    public static final int LF = 39;
    public static final int ANYTHING = 40;
    /**
     * Document every node is created from; start sets it and statement and its recursive calls
     * read it, so statement must not run before start has set it.
     */
    Document dom;
    
    /**
     * Uses a fresh RecognizerSharedState, so the follow stack and error state are not shared with
     * another recognizer.
     */
    public RichScriptParagraphWalker(final TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }
    
    /**
     * Lets several recognizers share one RecognizerSharedState, which holds the follow stack that
     * start and statement push onto.
     */
    public RichScriptParagraphWalker(final TreeNodeStream input, final RecognizerSharedState state) {
        super(input, state);
    }
    
    @Override
    public String[] getTokenNames() {
        return RichScriptParagraphWalker.tokenNames;
    }
    
    @Override
    public String getGrammarFileName() {
        return "RichScriptParagraphWalker.g";
    }
    
    /**
     * Re-parses a paragraph's text as inline content: BlockLexer tokenizes it, BlockParser's
     * paragraph_contents rule builds a tree, and RichScriptBlockWalker turns that tree into nodes
     * of the same dom, so the result can be appended into paragraphs built here. The variable is
     * only reassigned after the walker returns, so a partly built fragment is never returned.
     */
    private static DocumentFragment getBlockFragment(final Document dom, final String pgText) {
        DocumentFragment textBlockFragment = dom.createDocumentFragment();
        try {
            final ANTLRStringStream charStreamBlocks = new ANTLRStringStream(pgText);
            final BlockLexer lexer = new BlockLexer(charStreamBlocks);
            final CommonTokenStream tokenStreamBlocks = new CommonTokenStream(lexer);
            final BlockParser textParser = new BlockParser(tokenStreamBlocks);
            final CommonTree t = (CommonTree)textParser.paragraph_contents().getTree();
            final CommonTreeNodeStream blockTreeStream = new CommonTreeNodeStream(t);
            final RichScriptBlockWalker blockWalker = new RichScriptBlockWalker(blockTreeStream);
            textBlockFragment = blockWalker.start(dom);
        }
        // On any parse failure the empty fragment is returned
        catch (Exception ex) {}
        catch (Throwable ex2) {}
        return textBlockFragment;
    }
    
    /**
     * Builds one w:p with pStyle "text" and a single run holding text verbatim; when useCodeStye
     * is true the run also gets w:rPr/w:rFonts with w:cs="monospace". w:pPr is the paragraph's
     * first child, the position the list branches of statement append w:numPr to.
     */
    private static DocumentFragment createTextParagraph(final Document dom, final String text, final Boolean useCodeStye) {
        final DocumentFragment paragraphFragment = dom.createDocumentFragment();
        final Element paragraph = dom.createElement("w:p");
        final Element paragraphProperties = dom.createElement("w:pPr");
        final Element paragraphStyle = dom.createElement("w:pStyle");
        paragraphStyle.setAttribute("w:val", "text");
        paragraphProperties.appendChild(paragraphStyle);
        paragraph.appendChild(paragraphProperties);
        final Element paragraphRun = dom.createElement("w:r");
        if (useCodeStye) {
            final Element paragraphRunProperties = dom.createElement("w:rPr");
            paragraphRun.appendChild(paragraphRunProperties);
            final Element font = dom.createElement("w:rFonts");
            font.setAttribute("w:cs", "monospace");
            paragraphRunProperties.appendChild(font);
        }
        final Element paragraphRunText = dom.createElement("w:t");
        final Text paragraphText = dom.createTextNode(text);
        paragraphRunText.appendChild(paragraphText);
        paragraphRun.appendChild(paragraphRunText);
        paragraph.appendChild(paragraphRun);
        paragraphFragment.appendChild(paragraph);
        return paragraphFragment;
    }
    
    /**
     * Entry point: stores dom, walks one statement and then requires end of input. When a
     * RecognitionException reaches the handler here it is reported, recovery runs, and null is
     * returned instead of a fragment.
     */
    public final DocumentFragment start(final Document dom) throws RecognitionException {
        DocumentFragment textFragment = null;
        this.dom = dom;
        try {
            // The follow set pushed here is popped by the _fsp decrement after the call returns;
            // every pushFollow in this class is paired this way so error recovery reads the right
            // follow stack.
            this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_start78);
            final DocumentFragment statementFragment = this.statement();
            --this.state._fsp;
            this.match(this.input, -1, RichScriptParagraphWalker.FOLLOW_EOF_in_start81);
            textFragment = statementFragment;
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }
        return textFragment;
    }
    
    /**
     * Matches one tree node and returns a fragment for it. Nodes with children are walked by
     * recursive calls that each return their own fragment, so a parent can either read its text
     * with getTextContent or append it whole. On a RecognitionException the error is reported,
     * recovery consumes input, and whatever textFragment holds so far, often nothing, is returned
     * instead of an exception.
     */
    public final DocumentFragment statement() throws RecognitionException {
        CommonTree TEXTNODE1 = null;
        // Collects the children of container nodes (PARAGRAPHS and both lists) before they are
        // moved into textFragment with a single append.
        final DocumentFragment inlineElement = this.dom.createDocumentFragment();
        final DocumentFragment textFragment = this.dom.createDocumentFragment();
        try {
            // Two-step dispatch: the first switch maps the lookahead token type to an alternative
            // number, and the second runs that alternative; for example LA(1) = 17 (LATEX_BLOCK)
            // picks alternative 4. Any other type throws NoViableAltException, which the handler
            // at the end catches.
            int alt4 = 12;
            switch (this.input.LA(1)) {
                case 9: {
                    alt4 = 8;
                    break;
                }
                case 17: {
                    alt4 = 4;
                    break;
                }
                case 23: {
                    alt4 = 5;
                    break;
                }
                case 6: {
                    alt4 = 7;
                    break;
                }
                case 10: {
                    alt4 = 9;
                    break;
                }
                case 14: {
                    alt4 = 3;
                    break;
                }
                case 16: {
                    alt4 = 6;
                    break;
                }
                case 7: {
                    alt4 = 2;
                    break;
                }
                case 11: {
                    alt4 = 10;
                    break;
                }
                case 25: {
                    alt4 = 12;
                    break;
                }
                case 4: {
                    alt4 = 1;
                    break;
                }
                case 8: {
                    alt4 = 11;
                    break;
                }
                default: {
                    final NoViableAltException nvae = new NoViableAltException("", 4, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt4) {
                case 1: {
                    // A PARAGRAPHS node without children (no DOWN marker, type 2) yields an empty
                    // fragment; otherwise every child is walked in order.
                    this.match(this.input, 4, RichScriptParagraphWalker.FOLLOW_PARAGRAPHS_in_statement105);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int alt5 = 2;
                            final int LA6_0 = this.input.LA(1);
                            // Accepts exactly the token types statement itself dispatches on (4, 6
                            // to 11, 14, 16, 17, 23, 25); any other type ends the loop, and the UP
                            // marker (3) must follow.
                            if (LA6_0 == 4 || (LA6_0 >= 6 && LA6_0 <= 11) || LA6_0 == 14 || (LA6_0 >= 16 && LA6_0 <= 17) || LA6_0 == 23 || LA6_0 == 25) {
                                alt5 = 1;
                            }
                            switch (alt5) {
                                case 1: {
                                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement110);
                                    final DocumentFragment statement2 = this.statement();
                                    --this.state._fsp;
                                    inlineElement.appendChild(statement2);
                                    continue;
                                }
                                default: {
                                    // Appending a fragment moves its children, so inlineElement
                                    // ends up empty and textFragment holds the children's nodes
                                    // directly.
                                    textFragment.appendChild(inlineElement);
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    // Non-formatted paragraph with exactly one child: its flattened text goes
                    // through PublishParserUtils.findUrl, gets a leading space, and is re-parsed
                    // by getBlockFragment into the content of one text-style paragraph. Example: a
                    // TEXTNODE child "Hi" becomes getBlockFragment(dom, " " + findUrl("Hi"))
                    // inside a new w:p.
                    this.match(this.input, 7, RichScriptParagraphWalker.FOLLOW_NON_FORMATTED_PARAGRAPH_in_statement126);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement131);
                    final DocumentFragment NON_FORMATTED_PARAGRAPHFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final String NON_FORMATTED_PARAGRAPHText = NON_FORMATTED_PARAGRAPHFragment.getTextContent();
                    // Empty text produces no paragraph, so textFragment stays empty and an
                    // enclosing list skips this item.
                    if (NON_FORMATTED_PARAGRAPHText.length() != 0) {
                        final Element paragraph = this.dom.createElement("w:p");
                        final Element paragraphProperties = this.dom.createElement("w:pPr");
                        final Element paragraphStyle = this.dom.createElement("w:pStyle");
                        paragraphStyle.setAttribute("w:val", "text");
                        paragraphProperties.appendChild(paragraphStyle);
                        paragraph.appendChild(paragraphProperties);
                        final String urlTransformedString = " " + PublishParserUtils.findUrl(NON_FORMATTED_PARAGRAPHText);
                        final DocumentFragment paragraphFragment = getBlockFragment(this.dom, urlTransformedString);
                        paragraph.appendChild(paragraphFragment);
                        textFragment.appendChild(paragraph);
                        break;
                    }
                    break;
                }
                case 3: {
                    // HTML block: the child's text is wrapped as "<html>" + text + "</html>"
                    // inside a w:t text node, so the angle brackets are characters and not DOM
                    // elements; an empty child still yields the paragraph "<html></html>".
                    this.match(this.input, 14, RichScriptParagraphWalker.FOLLOW_HTML_BLOCK_in_statement142);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement148);
                    final DocumentFragment HTML_BLOCKFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final String HTML_BLOCKText = HTML_BLOCKFragment.getTextContent();
                    textFragment.appendChild(createTextParagraph(this.dom, "<html>" + HTML_BLOCKText + "</html>", false));
                    break;
                }
                case 4: {
                    // LaTeX block: wrapped the same way with "<latex>" and "</latex>", and empty
                    // text still yields a paragraph.
                    this.match(this.input, 17, RichScriptParagraphWalker.FOLLOW_LATEX_BLOCK_in_statement160);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement166);
                    final DocumentFragment LATEX_BLOCKFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final String LATEX_BLOCKText = LATEX_BLOCKFragment.getTextContent();
                    textFragment.appendChild(createTextParagraph(this.dom, "<latex>" + LATEX_BLOCKText + "</latex>", false));
                    break;
                }
                case 5: {
                    // Math block: the child's text goes into the equation customXml node from
                    // RichScriptUtils with displayStyle "true", placed in a text-style paragraph;
                    // unlike the paragraph branches, empty text still produces the paragraph.
                    this.match(this.input, 23, RichScriptParagraphWalker.FOLLOW_MATH_BLOCK_in_statement178);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement184);
                    final DocumentFragment MATH_BLOCKFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final Element paragraph = this.dom.createElement("w:p");
                    final Element paragraphProperties = this.dom.createElement("w:pPr");
                    final Element paragraphStyle = this.dom.createElement("w:pStyle");
                    paragraphStyle.setAttribute("w:val", "text");
                    paragraphProperties.appendChild(paragraphStyle);
                    paragraph.appendChild(paragraphProperties);
                    final String mathText = MATH_BLOCKFragment.getTextContent();
                    final Element mathElementNode = RichScriptUtils.createEquationCustomXmlNode(this.dom, mathText, "true");
                    paragraph.appendChild(mathElementNode);
                    textFragment.appendChild(paragraph);
                    break;
                }
                case 6: {
                    // Image block: child text "fig.png" becomes the literal paragraph text
                    // "<<fig.png>>" in the normal, not monospace, run style.
                    this.match(this.input, 16, RichScriptParagraphWalker.FOLLOW_IMAGE_BLOCK_in_statement195);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement199);
                    final DocumentFragment IMAGE_BLOCKFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final String IMAGE_BLOCKText = IMAGE_BLOCKFragment.getTextContent();
                    textFragment.appendChild(createTextParagraph(this.dom, "<<" + IMAGE_BLOCKText + ">>", false));
                    break;
                }
                case 7: {
                    // Formatted paragraph: the text is split on line feeds and each piece becomes
                    // its own monospace text paragraph. String.split drops trailing empty strings,
                    // so "a\nb\n" gives two paragraphs, while "a\n\nb" gives three with an empty
                    // middle one.
                    this.match(this.input, 6, RichScriptParagraphWalker.FOLLOW_FORMATTED_PARAGRAPH_in_statement210);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement216);
                    final DocumentFragment FORMATTED_PARAGRAPHFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final String FORMATTED_PARAGRAPHText = FORMATTED_PARAGRAPHFragment.getTextContent();
                    if (FORMATTED_PARAGRAPHText.length() != 0) {
                        final String formattedText = FORMATTED_PARAGRAPHText;
                        final String[] splitedString = formattedText.split("\\n");
                        for (int i = 0; i < splitedString.length; ++i) {
                            textFragment.appendChild(createTextParagraph(this.dom, splitedString[i], true));
                        }
                        break;
                    }
                    break;
                }
                case 8: {
                    // Bulleted list: children are walked as in PARAGRAPHS, and for each child that
                    // yields nodes, w:numPr/w:numId with w:val="1" is appended to the first child
                    // of its first node. This expects that node to be a w:p whose first child is
                    // w:pPr, as the LIST_ITEM branch builds, and only the child's first paragraph
                    // gets the numbering.
                    this.match(this.input, 9, RichScriptParagraphWalker.FOLLOW_BULLETED_LIST_in_statement227);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int alt6 = 2;
                            final int LA7_0 = this.input.LA(1);
                            if (LA7_0 == 4 || (LA7_0 >= 6 && LA7_0 <= 11) || LA7_0 == 14 || (LA7_0 >= 16 && LA7_0 <= 17) || LA7_0 == 23 || LA7_0 == 25) {
                                alt6 = 1;
                            }
                            switch (alt6) {
                                case 1: {
                                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement232);
                                    final DocumentFragment statement3 = this.statement();
                                    --this.state._fsp;
                                    // An empty fragment has no first child, so this check keeps
                                    // empty items (such as a list item with empty text) away from
                                    // the getFirstChild chain.
                                    if (statement3.getChildNodes().getLength() != 0) {
                                        final Element numPr = this.dom.createElement("w:numPr");
                                        final Element numId = this.dom.createElement("w:numId");
                                        numId.setAttribute("w:val", "1");
                                        numPr.appendChild(numId);
                                        statement3.getFirstChild().getFirstChild().appendChild(numPr);
                                    }
                                    inlineElement.appendChild(statement3);
                                    continue;
                                }
                                default: {
                                    textFragment.appendChild(inlineElement);
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 9: {
                    // Numbered list: same as the bulleted branch, but the numbering id is "2"; the
                    // two ids equal RichScriptTags.NUMBERED_LIST_VALUE and BULLETED_LIST_VALUE,
                    // which this branch does not read.
                    this.match(this.input, 10, RichScriptParagraphWalker.FOLLOW_NUMBERED_LIST_in_statement256);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int alt7 = 2;
                            final int LA8_0 = this.input.LA(1);
                            if (LA8_0 == 4 || (LA8_0 >= 6 && LA8_0 <= 11) || LA8_0 == 14 || (LA8_0 >= 16 && LA8_0 <= 17) || LA8_0 == 23 || LA8_0 == 25) {
                                alt7 = 1;
                            }
                            switch (alt7) {
                                case 1: {
                                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement261);
                                    final DocumentFragment statement4 = this.statement();
                                    --this.state._fsp;
                                    if (statement4.getChildNodes().getLength() != 0) {
                                        final Element numPr = this.dom.createElement("w:numPr");
                                        final Element numId = this.dom.createElement("w:numId");
                                        numId.setAttribute("w:val", "2");
                                        numPr.appendChild(numId);
                                        statement4.getFirstChild().getFirstChild().appendChild(numPr);
                                    }
                                    inlineElement.appendChild(statement4);
                                    continue;
                                }
                                default: {
                                    textFragment.appendChild(inlineElement);
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 10: {
                    // List item: handled like a non-formatted paragraph (findUrl, leading space,
                    // getBlockFragment) but styled "ListParagraph"; its w:pPr comes first so an
                    // enclosing list can add numbering to it.
                    this.match(this.input, 11, RichScriptParagraphWalker.FOLLOW_LIST_ITEM_in_statement285);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement290);
                    final DocumentFragment LIST_ITEMFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final String LIST_ITEMText = LIST_ITEMFragment.getTextContent();
                    if (LIST_ITEMText.length() != 0) {
                        final Element paragraph = this.dom.createElement("w:p");
                        final Element paragraphProperties = this.dom.createElement("w:pPr");
                        final Element paragraphStyle = this.dom.createElement("w:pStyle");
                        paragraphStyle.setAttribute("w:val", "ListParagraph");
                        paragraphProperties.appendChild(paragraphStyle);
                        paragraph.appendChild(paragraphProperties);
                        final String urlTransformedString2 = " " + PublishParserUtils.findUrl(LIST_ITEMText);
                        final DocumentFragment paragraphFragment = getBlockFragment(this.dom, urlTransformedString2);
                        paragraph.appendChild(paragraphFragment);
                        textFragment.appendChild(paragraph);
                        break;
                    }
                    break;
                }
                case 11: {
                    // Leaf text node with no DOWN/UP markers: the token text goes through
                    // PublishParserUtils.encodeControlCharacters into a bare DOM text node, which
                    // parent branches read back with getTextContent.
                    TEXTNODE1 = (CommonTree)this.match(this.input, 8, RichScriptParagraphWalker.FOLLOW_TEXTNODE_in_statement300);
                    final Text paragraphText2 = this.dom.createTextNode(PublishParserUtils.encodeControlCharacters((TEXTNODE1 != null) ? TEXTNODE1.getText() : null));
                    textFragment.appendChild(paragraphText2);
                    break;
                }
                case 12: {
                    // Code block: same per-line monospace output as the formatted paragraph
                    // branch, including writing nothing for empty text.
                    this.match(this.input, 25, RichScriptParagraphWalker.FOLLOW_CODE_BLOCK_in_statement310);
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptParagraphWalker.FOLLOW_statement_in_statement316);
                    final DocumentFragment CODE_BLOCKFragment = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    final String CODE_BLOCKText = CODE_BLOCKFragment.getTextContent();
                    if (CODE_BLOCKText.length() != 0) {
                        final String formattedText2 = CODE_BLOCKText;
                        final String[] splitedString2 = formattedText2.split("\\n");
                        for (int j = 0; j < splitedString2.length; ++j) {
                            textFragment.appendChild(createTextParagraph(this.dom, splitedString2[j], true));
                        }
                        break;
                    }
                    break;
                }
            }
        }
        catch (RecognitionException re) {
            // recover consumes input to resync, and the partly filled textFragment is still
            // returned, so a parent branch continues with whatever was built.
            this.reportError(re);
            this.recover(this.input, re);
        }
        return textFragment;
    }
    
    /**
     * Follow sets pushed before each sub-rule call or passed to match; the base recognizer's
     * recovery consults them to decide where to resume after an error.
     */
    public static final BitSet FOLLOW_statement_in_start78 = new BitSet(new long[] { 0L });
    public static final BitSet FOLLOW_EOF_in_start81 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_PARAGRAPHS_in_statement105 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement110 = new BitSet(new long[] { 42160088L });
    public static final BitSet FOLLOW_NON_FORMATTED_PARAGRAPH_in_statement126 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement131 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_HTML_BLOCK_in_statement142 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement148 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_LATEX_BLOCK_in_statement160 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement166 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_MATH_BLOCK_in_statement178 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement184 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_IMAGE_BLOCK_in_statement195 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement199 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_FORMATTED_PARAGRAPH_in_statement210 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement216 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_BULLETED_LIST_in_statement227 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement232 = new BitSet(new long[] { 42160088L });
    public static final BitSet FOLLOW_NUMBERED_LIST_in_statement256 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement261 = new BitSet(new long[] { 42160088L });
    public static final BitSet FOLLOW_LIST_ITEM_in_statement285 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement290 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_TEXTNODE_in_statement300 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_CODE_BLOCK_in_statement310 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_statement_in_statement316 = new BitSet(new long[] { 8L });
}
