/*
 * Turns a tree of cell nodes (CELLDOCUMENT, CELL, SUBCELL, TITLE, DESCRIPTION, CODEINPUT,
 * TEXTNODE) into a DOM fragment of "w:p" paragraph elements. start stores the target Document,
 * resets the cell counter and calls statement, which recurses through the tree. Container nodes
 * concatenate their children's fragments, and TEXTNODE leaves become DOM text nodes. TITLE,
 * DESCRIPTION and CODEINPUT read the text of their single child and turn it into styled
 * paragraphs; titles and descriptions go through separate block and paragraph parser pipelines
 * that yield an empty fragment on failure. The dom and cellNumber fields are shared across the
 * recursion, and cellNumber picks the "title" or "heading" style.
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
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RichScriptCellWalker extends TreeParser {
    /**
     * The index of each name equals its token type, so tokenNames[12] is CELLDOCUMENT; indexes 2
     * and 3 are the DOWN and UP markers that bracket a node's children in the node stream.
     */
    public static final String[] tokenNames = new String[]{"<invalid>", "<EOR>", "<DOWN>", "<UP>", "PERCENT", "TRIPLEPERCENT", "WS", "CR", "LF", "NEW_LINE", "DOUBLEPERCENT", "ANYTHING", "CELLDOCUMENT", "CELL", "SUBCELL", "TITLE", "DESCRIPTION", "CODEINPUT", "TEXTNODE"};
    public static final int EOF = -1;
    public static final int PERCENT = 4;
    public static final int TRIPLEPERCENT = 5;
    public static final int WS = 6;
    public static final int CR = 7;
    public static final int LF = 8;
    public static final int NEW_LINE = 9;
    public static final int DOUBLEPERCENT = 10;
    public static final int ANYTHING = 11;
    public static final int CELLDOCUMENT = 12;
    public static final int CELL = 13;
    public static final int SUBCELL = 14;
    public static final int TITLE = 15;
    public static final int DESCRIPTION = 16;
    public static final int CODEINPUT = 17;
    public static final int TEXTNODE = 18;
    /**
     * Every node in the result is created from this document; it is set only by start, so
     * statement must not be called before start.
     */
    Document dom;
    /**
     * Counts SUBCELL nodes already finished in the current walk; start resets it to zero, and
     * statement reads it to choose the title style.
     */
    int cellNumber;
    public static final BitSet FOLLOW_statement_in_start80 = new BitSet(new long[]{0L});
    public static final BitSet FOLLOW_EOF_in_start83 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_CELLDOCUMENT_in_statement114 = new BitSet(new long[]{4L});
    /**
     * Bit n stands for token type n: 520200 is 8 plus the bits 4096 through 262144, meaning UP (3)
     * or any node type from 12 to 18 may follow a child statement.
     */
    public static final BitSet FOLLOW_statement_in_statement119 = new BitSet(new long[]{520200L});
    public static final BitSet FOLLOW_CELL_in_statement141 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement146 = new BitSet(new long[]{520200L});
    public static final BitSet FOLLOW_SUBCELL_in_statement168 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement173 = new BitSet(new long[]{520200L});
    public static final BitSet FOLLOW_TITLE_in_statement194 = new BitSet(new long[]{4L});
    /**
     * Value 8 is bit 3 only, so after the single child of a TITLE the walker expects UP and
     * nothing else.
     */
    public static final BitSet FOLLOW_statement_in_statement198 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_DESCRIPTION_in_statement213 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement217 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_CODEINPUT_in_statement234 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement238 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_TEXTNODE_in_statement253 = new BitSet(new long[]{2L});

    public String[] getTokenNames() {
        return tokenNames;
    }

    public String getGrammarFileName() {
        return "RichScriptCellWalker.g";
    }

    public RichScriptCellWalker(TreeNodeStream input) {
        // Creates a fresh shared recognizer state, so follow sets and error flags start empty.
        this(input, new RecognizerSharedState());
    }

    public RichScriptCellWalker(TreeNodeStream input, RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * Lexes, parses and walks description text into a paragraph fragment; the returned fragment
     * belongs to dom, and is the empty one made first if any stage fails.
     */
    private static DocumentFragment getParagraphFragment(Document dom, String text) {
        DocumentFragment fragment = dom.createDocumentFragment();

        try {
            // A CRLF is appended so that the last line of the text ends with a line break, like
            // every line before it.
            ParagraphLexer paragraphLexer = new ParagraphLexer(new ANTLRStringStream(text + "\r\n"));
            ParagraphParser paragraphParser = new ParagraphParser(new CommonTokenStream(paragraphLexer));
            CommonTree paragraphAST = (CommonTree)paragraphParser.start().getTree();
            CommonTreeNodeStream nodes = new CommonTreeNodeStream(paragraphAST);
            RichScriptParagraphWalker walker = new RichScriptParagraphWalker(nodes);
            // The fragment is replaced only after the walker returns, so a failure part-way
            // through never leaks partial output.
            fragment = walker.start(dom);
        } catch (Exception e) {
            // Fall back to the empty fragment on any parse failure.
        } catch (Throwable e) {
            // Fall back to the empty fragment on any parse failure.
        }

        return fragment;
    }

    /**
     * Same pipeline as getParagraphFragment but through the block grammar's paragraph_contents
     * rule, and the text is used as given with no added line ending.
     */
    private static DocumentFragment getBlockFragment(Document dom, String text) {
        DocumentFragment fragment = dom.createDocumentFragment();

        try {
            BlockLexer blockLexer = new BlockLexer(new ANTLRStringStream(text));
            BlockParser blockParser = new BlockParser(new CommonTokenStream(blockLexer));
            CommonTree blockAST = (CommonTree)blockParser.paragraph_contents().getTree();
            CommonTreeNodeStream nodes = new CommonTreeNodeStream(blockAST);
            RichScriptBlockWalker walker = new RichScriptBlockWalker(nodes);
            fragment = walker.start(dom);
        } catch (Exception e) {
            // Fall back to the empty fragment on any parse failure.
        } catch (Throwable e) {
            // Fall back to the empty fragment on any parse failure.
        }

        return fragment;
    }

    /**
     * Builds one code-styled paragraph: w:p holding w:pPr/w:pStyle with w:val="code", then w:r/w:t
     * holding the code as a CDATA section, so characters such as < and & are stored raw rather
     * than as entities.
     */
    private static DocumentFragment buildCodeFragment(Document dom, String code) {
        DocumentFragment fragment = dom.createDocumentFragment();
        Element paragraphElement = dom.createElement("w:p");
        Element paragraphPropertiesElement = dom.createElement("w:pPr");
        Element paragraphStyleElement = dom.createElement("w:pStyle");
        paragraphStyleElement.setAttribute("w:val", "code");
        paragraphPropertiesElement.appendChild(paragraphStyleElement);
        paragraphElement.appendChild(paragraphPropertiesElement);
        Element runElement = dom.createElement("w:r");
        Element textElement = dom.createElement("w:t");
        CDATASection cdata = dom.createCDATASection(code);
        textElement.appendChild(cdata);
        runElement.appendChild(textElement);
        paragraphElement.appendChild(runElement);
        fragment.appendChild(paragraphElement);
        return fragment;
    }

    /**
     * Drops leading blank lines and all trailing whitespace while keeping the first code line's
     * indentation. Example: "  \n\n    x = 1;\n  \n" becomes "\n    x = 1;\n  \n" after the first
     * step, since the greedy \s* backtracks to the last newline; the second step finds nothing to
     * remove, the third yields "    x = 1;\n  \n", and the fourth yields "    x = 1;".
     * Whitespace-only input ends as "".
     */
    public static String trimCode(String rawCode) {
        String codeString = rawCode.replaceAll("^\\s*\\n", "\n");
        codeString = codeString.replaceAll("^\\n\\s*\\n", "\n");
        codeString = codeString.replaceAll("^\\n*", "");
        codeString = codeString.replaceAll("\\s*$", "");
        return codeString;
    }

    /**
     * Entry point for walking one tree; resetting cellNumber here lets one instance walk several
     * trees in turn.
     */
    public final DocumentFragment start(Document dom) throws RecognitionException {
        DocumentFragment fragment = null;
        DocumentFragment statement1 = null;
        this.dom = dom;
        this.cellNumber = 0;

        try {
            this.pushFollow(FOLLOW_statement_in_start80);
            statement1 = this.statement();
            // Pops the follow set pushed just above; every pushFollow around a rule call needs
            // this matching decrement.
            --this.state._fsp;
            // Token type -1 is EOF, so the whole tree must be consumed by the single top-level
            // statement.
            this.match(this.input, -1, FOLLOW_EOF_in_start83);
            fragment = statement1;
            // statement always returns a non-null fragment; when the tree produced no content, one
            // empty code paragraph is added so the caller still gets a paragraph.
            if (fragment.getChildNodes().getLength() == 0) {
                fragment.appendChild(buildCodeFragment(dom, ""));
            }
        } catch (RecognitionException e) {
            // Reached only if the EOF match fails; fragment is then still null, and null is
            // returned.
            this.reportError(e);
            this.recover(this.input, e);
        }

        return fragment;
    }

    /**
     * Walks one node and returns its output. Container nodes return clump, which holds their
     * children's content in order; every other alternative, and a container with no children,
     * returns fragment.
     */
    public final DocumentFragment statement() throws RecognitionException {
        DocumentFragment fragment = null;
        CommonTree TEXTNODE2 = null;
        DocumentFragment statement3 = null;
        DocumentFragment statement4 = null;
        fragment = this.dom.createDocumentFragment();
        DocumentFragment clump = this.dom.createDocumentFragment();

        try {
            // Choose the alternative from the next node type.
            int alt4;
            // Node types 12 to 18 map to alternatives 1 to 7 in that order; any other type throws
            // NoViableAltException, which the catch below handles.
            switch(this.input.LA(1)) {
                case 12:
                    alt4 = 1;
                    break;
                case 13:
                    alt4 = 2;
                    break;
                case 14:
                    alt4 = 3;
                    break;
                case 15:
                    alt4 = 4;
                    break;
                case 16:
                    alt4 = 5;
                    break;
                case 17:
                    alt4 = 6;
                    break;
                case 18:
                    alt4 = 7;
                    break;
                default:
                    throw new NoViableAltException("", 4, 0, this.input);
            }
            switch(alt4) {
                case 1:
                    this.match(this.input, 12, FOLLOW_CELLDOCUMENT_in_statement114);
                    // Children are walked only if DOWN follows; a childless CELLDOCUMENT falls
                    // through to break and yields an empty fragment.
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, (BitSet)null);

                        do {
                            int alt2 = 2;
                            int LA2_0 = this.input.LA(1);
                            if (LA2_0 >= 12 && LA2_0 <= 18) {
                                alt2 = 1;
                            }

                            switch(alt2) {
                                case 1:
                                    this.pushFollow(FOLLOW_statement_in_statement119);
                                    statement3 = this.statement();
                                    --this.state._fsp;
                                    // Appending a DocumentFragment moves its children into clump
                                    // and leaves the child fragment empty, so clump becomes the
                                    // concatenation of all children.
                                    clump.appendChild(statement3);
                                    break;
                                default:
                                    fragment = clump;
                                    // Matching UP closes the child list and checks that no stray
                                    // node is left inside this container.
                                    this.match(this.input, 3, (BitSet)null);
                                    return fragment;
                            }
                        } while(true);
                    }
                    break;
                case 2:
                    this.match(this.input, 13, FOLLOW_CELL_in_statement141);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, (BitSet)null);

                        do {
                            int alt3 = 2;
                            int LA3_0 = this.input.LA(1);
                            if (LA3_0 >= 12 && LA3_0 <= 18) {
                                alt3 = 1;
                            }

                            switch(alt3) {
                                case 1:
                                    this.pushFollow(FOLLOW_statement_in_statement146);
                                    statement3 = this.statement();
                                    --this.state._fsp;
                                    clump.appendChild(statement3);
                                    break;
                                default:
                                    fragment = clump;
                                    this.match(this.input, 3, (BitSet)null);
                                    return fragment;
                            }
                        } while(true);
                    }
                    break;
                case 3:
                    this.match(this.input, 14, FOLLOW_SUBCELL_in_statement168);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, (BitSet)null);

                        do {
                            int alt5 = 2;
                            int LA5_0 = this.input.LA(1);
                            if (LA5_0 >= 12 && LA5_0 <= 18) {
                                alt5 = 1;
                            }

                            switch(alt5) {
                                case 1:
                                    this.pushFollow(FOLLOW_statement_in_statement173);
                                    statement3 = this.statement();
                                    --this.state._fsp;
                                    clump.appendChild(statement3);
                                    break;
                                default:
                                    // Runs once all of the subcell's content is in clump, with
                                    // cellNumber still holding this subcell's zero-based index;
                                    // only then is the counter advanced.
                                    RichScriptUtils.correctSectionStart(this.dom, clump, this.cellNumber);
                                    ++this.cellNumber;
                                    fragment = clump;
                                    this.match(this.input, 3, (BitSet)null);
                                    return fragment;
                            }
                        } while(true);
                    }
                    break;
                case 4:
                    this.match(this.input, 15, FOLLOW_TITLE_in_statement194);
                    // Unlike the containers, TITLE requires exactly one child statement between
                    // DOWN and UP, and a missing child is a recognition error.
                    this.match(this.input, 2, (BitSet)null);
                    this.pushFollow(FOLLOW_statement_in_statement198);
                    statement4 = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, (BitSet)null);
                    // Trailing whitespace is stripped so that a title of blanks yields no
                    // paragraph at all.
                    String titleString = statement4.getTextContent().replaceAll("\\s*$", "");
                    if (titleString.length() != 0) {
                        Element paragraphElement = this.dom.createElement("w:p");
                        Element paragraphPropertiesElement = this.dom.createElement("w:pPr");
                        Element paragraphStyleElement = this.dom.createElement("w:pStyle");
                        // A title read while cellNumber is 0 (inside the first subcell, or before
                        // any subcell) gets the "title" style. The counter is only advanced after
                        // a subcell's content is walked, so the title of the second subcell
                        // already sees 1 and gets "heading".
                        if (this.cellNumber > 0) {
                            paragraphStyleElement.setAttribute("w:val", "heading");
                        } else {
                            paragraphStyleElement.setAttribute("w:val", "title");
                        }

                        paragraphPropertiesElement.appendChild(paragraphStyleElement);
                        paragraphElement.appendChild(paragraphPropertiesElement);
                        DocumentFragment titleFragment = getBlockFragment(this.dom, " " + PublishParserUtils.findUrl(titleString));
                        // The parsed title content goes after w:pPr in the same paragraph; if
                        // block parsing fails, the paragraph holds only its style.
                        paragraphElement.appendChild(titleFragment);
                        fragment.appendChild(paragraphElement);
                    }
                    break;
                case 5:
                    this.match(this.input, 16, FOLLOW_DESCRIPTION_in_statement213);
                    this.match(this.input, 2, (BitSet)null);
                    this.pushFollow(FOLLOW_statement_in_statement217);
                    statement4 = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, (BitSet)null);
                    // Description text is not trimmed, so whitespace-only text still goes through
                    // the paragraph parser; only the empty string is skipped.
                    String descriptionString = statement4.getTextContent();
                    if (descriptionString.length() != 0) {
                        DocumentFragment paragraphFragment = getParagraphFragment(this.dom, descriptionString);
                        fragment.appendChild(paragraphFragment);
                    }
                    break;
                case 6:
                    this.match(this.input, 17, FOLLOW_CODEINPUT_in_statement234);
                    this.match(this.input, 2, (BitSet)null);
                    this.pushFollow(FOLLOW_statement_in_statement238);
                    statement4 = this.statement();
                    --this.state._fsp;
                    this.match(this.input, 3, (BitSet)null);
                    String codeString = statement4.getTextContent();
                    // Code is trimmed before the emptiness test, so a code block of only blank
                    // lines adds nothing here.
                    codeString = trimCode(codeString);
                    if (codeString.length() != 0) {
                        DocumentFragment codeFragment = buildCodeFragment(this.dom, codeString);
                        fragment.appendChild(codeFragment);
                    }
                    break;
                case 7:
                    // TEXTNODE is a leaf, so no DOWN or UP is matched; its token text is the raw
                    // content read by the enclosing TITLE, DESCRIPTION or CODEINPUT.
                    TEXTNODE2 = (CommonTree)this.match(this.input, 18, FOLLOW_TEXTNODE_in_statement253);
                    String textString = TEXTNODE2 != null ? TEXTNODE2.getText() : null;
                    textString = PublishParserUtils.encodeControlCharacters(textString);
                    Node textNode = this.dom.createTextNode(textString);
                    fragment.appendChild(textNode);
            }
        } catch (RecognitionException e) {
            // Errors inside a subtree are reported and recovered here, and the method returns
            // whatever the fragment holds so far, so a malformed node yields partial or empty
            // output instead of propagating the exception.
            this.reportError(e);
            this.recover(this.input, e);
        }

        return fragment;
    }
}
