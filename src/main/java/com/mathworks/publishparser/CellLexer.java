package com.mathworks.publishparser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

public class CellLexer extends Lexer {
    public static final int EOF=-1;
    public static final int PERCENT=4;
    public static final int TRIPLEPERCENT=5;
    public static final int WS=6;
    public static final int CR=7;
    public static final int LF=8;
    public static final int NEW_LINE=9;
    public static final int DOUBLEPERCENT=10;
    public static final int ANYTHING=11;

    public CellLexer() {;} 
    public CellLexer(CharStream input) {
        this(input, new RecognizerSharedState());
    }
    public CellLexer(CharStream input, RecognizerSharedState state) {
        super(input,state);

    }
    public String getGrammarFileName() { return "CellLexer.g"; }

    // Backtracking lexer: a character that starts no token is skipped
    public Token nextToken() {
        while (true) {
            if ( input.LA(1)==EOF ) {
                Token eofToken = new CommonToken(input, EOF, DEFAULT_TOKEN_CHANNEL, input.index(), input.index());
                eofToken.setLine(getLine());
                eofToken.setCharPositionInLine(getCharPositionInLine());
                return eofToken;
            }
            state.token = null;
            state.channel = DEFAULT_TOKEN_CHANNEL;
            state.tokenStartCharIndex = input.index();
            state.tokenStartCharPositionInLine = input.getCharPositionInLine();
            state.tokenStartLine = input.getLine();
            state.text = null;
            try {
                int start = input.mark();
                state.backtracking=1;
                state.failed=false;
                mTokens();
                state.backtracking=0;
                if ( state.failed ) {
                    input.rewind(start);
                    input.consume();
                    continue;
                }
                emit();
                return state.token;
            }
            catch (RecognitionException re) {
                reportError(re);
                recover(re);
            }
        }
    }

    @Override
    public void memoize(IntStream stream, int ruleIndex, int ruleStartIndex) {
        if ( state.backtracking>1 ) {
            super.memoize(stream, ruleIndex, ruleStartIndex);
        }
    }

    @Override
    public boolean alreadyParsedRule(IntStream stream, int ruleIndex) {
        if ( state.backtracking>1 ) {
            return super.alreadyParsedRule(stream, ruleIndex);
        }
        return false;
    }

    // $ANTLR start "NEW_LINE"
    public final void mNEW_LINE() throws RecognitionException {
        try {
            int _type = NEW_LINE;
            int _channel = DEFAULT_TOKEN_CHANNEL;
            // ( ( CR )? LF | CR )
            {
            int alt2=2;
            int LA2_0 = input.LA(1);

            if ( (LA2_0=='\r') ) {
                int LA2_1 = input.LA(2);

                if ( (LA2_1=='\n') ) {
                    alt2=1;
                }
                else {
                    alt2=2;
                }
            }
            else if ( (LA2_0=='\n') ) {
                alt2=1;
            }
            else {
                if (state.backtracking>0) {state.failed=true; return ;}
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;
            }
            switch (alt2) {
                case 1 :
                    // ( CR )? LF
                    {
                    int alt1=2;
                    int LA1_0 = input.LA(1);

                    if ( (LA1_0=='\r') ) {
                        alt1=1;
                    }
                    switch (alt1) {
                        case 1 :
                            {
                            mCR(); if (state.failed) return ;

                            }
                            break;

                    }

                    mLF(); if (state.failed) return ;

                    }
                    break;
                case 2 :
                    // CR
                    {
                    mCR(); if (state.failed) return ;

                    }
                    break;

            }



            state.type = _type;
            state.channel = _channel;
            }
        }
        finally {
        }
    }
    // $ANTLR end "NEW_LINE"

    // $ANTLR start "LF"
    public final void mLF() throws RecognitionException {
        try {
            {
            match('\n'); if (state.failed) return ;

            }

        }
        finally {
        }
    }
    // $ANTLR end "LF"

    // $ANTLR start "CR"
    public final void mCR() throws RecognitionException {
        try {
            {
            match('\r'); if (state.failed) return ;

            }

        }
        finally {
        }
    }
    // $ANTLR end "CR"

    // $ANTLR start "DOUBLEPERCENT"
    public final void mDOUBLEPERCENT() throws RecognitionException {
        try {
            int _type = DOUBLEPERCENT;
            int _channel = DEFAULT_TOKEN_CHANNEL;
            // ( WS )* '%' followed by a second and maybe a third '%'; the token type
            // depends on what comes after the percent signs
            {
            loop3:
            do {
                int alt3=2;
                int LA3_0 = input.LA(1);

                if ( (LA3_0==' ') ) {
                    alt3=1;
                }


                switch (alt3) {
            	case 1 :
            	    {
            	    mWS(); if (state.failed) return ;

            	    }
            	    break;

            	default :
            	    break loop3;
                }
            } while (true);

            match('%'); if (state.failed) return ;
            int alt6=5;
            int LA6_0 = input.LA(1);

            if ( (LA6_0=='%') ) {
                alt6=1;
            }
            else if ( (LA6_0==' ') && (synpred7_CellLexer()) ) {
                alt6=2;
            }
            else if ( (synpred8_CellLexer()) ) {
                alt6=3;
            }
            else if ( (synpred9_CellLexer()) ) {
                alt6=4;
            }
            else {
                alt6=5;
            }
            switch (alt6) {
                case 1 :
                    // second '%'
                    {
                    match('%'); if (state.failed) return ;
                    int alt5=5;
                    int LA5_0 = input.LA(1);

                    if ( (LA5_0=='%') ) {
                        alt5=1;
                    }
                    else if ( (LA5_0==' ') && (synpred4_CellLexer()) ) {
                        alt5=2;
                    }
                    else if ( (synpred5_CellLexer()) ) {
                        alt5=3;
                    }
                    else if ( (synpred6_CellLexer()) ) {
                        alt5=4;
                    }
                    else {
                        alt5=5;
                    }
                    switch (alt5) {
                        case 1 :
                            // third '%'
                            {
                            match('%'); if (state.failed) return ;
                            int alt4=4;

                            if ( (input.LA(1)==' ') && (synpred1_CellLexer()) ) {
                                alt4=1;
                            }
                            else if ( (synpred2_CellLexer()) ) {
                                alt4=2;
                            }
                            else if ( (synpred3_CellLexer()) ) {
                                alt4=3;
                            }
                            else {
                                alt4=4;
                            }
                            switch (alt4) {
                                case 1 :
                                    {
                                    mWS(); if (state.failed) return ;
                                    if ( state.backtracking ==1 ) {
                                      _type = TRIPLEPERCENT; 
                                    }

                                    }
                                    break;
                                case 2 :
                                    {
                                    if ( state.backtracking ==1 ) {
                                      _type = TRIPLEPERCENT; 
                                    }

                                    }
                                    break;
                                case 3 :
                                    {
                                    if ( state.backtracking ==1 ) {
                                      _type = ANYTHING; 
                                    }

                                    }
                                    break;
                                case 4 :
                                    {
                                    if ( state.backtracking ==1 ) {
                                      _type = ANYTHING; 
                                    }

                                    }
                                    break;

                            }

                            }
                            break;
                        case 2 :
                            {
                            mWS(); if (state.failed) return ;

                            }
                            break;
                        // alternative 3 (followed by NEW_LINE) keeps DOUBLEPERCENT
                        case 4 :
                            {
                            if ( state.backtracking ==1 ) {
                              _type = DOUBLEPERCENT; 
                            }

                            }
                            break;
                        case 5 :
                            {
                            if ( state.backtracking ==1 ) {
                              _type = ANYTHING; 
                            }

                            }
                            break;

                    }

                    }
                    break;
                case 2 :
                    {
                    mWS(); if (state.failed) return ;
                    if ( state.backtracking ==1 ) {
                      _type = PERCENT; 
                    }

                    }
                    break;
                case 3 :
                    {
                    if ( state.backtracking ==1 ) {
                      _type = PERCENT; 
                    }

                    }
                    break;
                case 4 :
                    {
                    if ( state.backtracking ==1 ) {
                      _type = ANYTHING; 
                    }

                    }
                    break;
                case 5 :
                    {
                    if ( state.backtracking ==1 ) {
                      _type = ANYTHING; 
                    }

                    }
                    break;

            }



            state.type = _type;
            state.channel = _channel;
            }
        }
        finally {
        }
    }
    // $ANTLR end "DOUBLEPERCENT"

    // $ANTLR start "WS"
    public final void mWS() throws RecognitionException {
        try {
            {
            match(' '); if (state.failed) return ;

            }

        }
        finally {
        }
    }
    // $ANTLR end "WS"

    // $ANTLR start "ANYTHING"
    public final void mANYTHING() throws RecognitionException {
        try {
            int _type = ANYTHING;
            int _channel = DEFAULT_TOKEN_CHANNEL;
            {
            matchAny(); if (state.failed) return ;

            }


            state.type = _type;
            state.channel = _channel;
            }
        finally {
        }
    }
    // $ANTLR end "ANYTHING"

    public void mTokens() throws RecognitionException {
        // NEW_LINE | DOUBLEPERCENT | ANYTHING
        int alt7=3;
        int LA7_0 = input.LA(1);

        if ( (LA7_0=='\n'||LA7_0=='\r') ) {
            int LA7_2 = input.LA(2);

            if ( (synpred10_CellLexer()) ) {
                alt7=1;
            }
            else {
                alt7=3;
            }
        }
        else if ( (LA7_0==' ') ) {
            int LA7_3 = input.LA(2);

            if ( (synpred11_CellLexer()) ) {
                alt7=2;
            }
            else {
                alt7=3;
            }
        }
        else if ( (LA7_0=='%') ) {
            int LA7_4 = input.LA(2);

            if ( (synpred11_CellLexer()) ) {
                alt7=2;
            }
            else {
                alt7=3;
            }
        }
        else if ( ((LA7_0 >= '\u0000' && LA7_0 <= '\t')||(LA7_0 >= '\u000B' && LA7_0 <= '\f')||(LA7_0 >= '\u000E' && LA7_0 <= '\u001F')||(LA7_0 >= '!' && LA7_0 <= '$')||(LA7_0 >= '&' && LA7_0 <= '\uFFFF')) ) {
            alt7=3;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            NoViableAltException nvae =
                new NoViableAltException("", 7, 0, input);

            throw nvae;
        }
        switch (alt7) {
            case 1 :
                {
                mNEW_LINE(); if (state.failed) return ;

                }
                break;
            case 2 :
                {
                mDOUBLEPERCENT(); if (state.failed) return ;

                }
                break;
            case 3 :
                {
                mANYTHING(); if (state.failed) return ;

                }
                break;

        }

    }

    // $ANTLR start synpred1_CellLexer
    public final void synpred1_CellLexer_fragment() throws RecognitionException {   
        // ( WS )
        {
        mWS(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred1_CellLexer

    // $ANTLR start synpred2_CellLexer
    public final void synpred2_CellLexer_fragment() throws RecognitionException {   
        // ( NEW_LINE )
        {
        mNEW_LINE(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred2_CellLexer

    // $ANTLR start synpred3_CellLexer
    public final void synpred3_CellLexer_fragment() throws RecognitionException {   
        // ( EOF )
        {
        match(EOF); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred3_CellLexer

    // $ANTLR start synpred4_CellLexer
    public final void synpred4_CellLexer_fragment() throws RecognitionException {   
        // ( WS )
        {
        mWS(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred4_CellLexer

    // $ANTLR start synpred5_CellLexer
    public final void synpred5_CellLexer_fragment() throws RecognitionException {   
        // ( NEW_LINE )
        {
        mNEW_LINE(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred5_CellLexer

    // $ANTLR start synpred6_CellLexer
    public final void synpred6_CellLexer_fragment() throws RecognitionException {   
        // ( EOF )
        {
        match(EOF); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred6_CellLexer

    // $ANTLR start synpred7_CellLexer
    public final void synpred7_CellLexer_fragment() throws RecognitionException {   
        // ( WS )
        {
        mWS(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred7_CellLexer

    // $ANTLR start synpred8_CellLexer
    public final void synpred8_CellLexer_fragment() throws RecognitionException {   
        // ( NEW_LINE )
        {
        mNEW_LINE(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred8_CellLexer

    // $ANTLR start synpred9_CellLexer
    public final void synpred9_CellLexer_fragment() throws RecognitionException {   
        // ( EOF )
        {
        match(EOF); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred9_CellLexer

    // $ANTLR start synpred10_CellLexer
    public final void synpred10_CellLexer_fragment() throws RecognitionException {   
        // ( NEW_LINE )
        {
        mNEW_LINE(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred10_CellLexer

    // $ANTLR start synpred11_CellLexer
    public final void synpred11_CellLexer_fragment() throws RecognitionException {   
        // ( DOUBLEPERCENT )
        {
        mDOUBLEPERCENT(); if (state.failed) return ;

        }

    }
    // $ANTLR end synpred11_CellLexer

    public final boolean synpred5_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred5_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred11_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred11_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred10_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred10_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred4_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred4_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred6_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred6_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred9_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred9_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred3_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred3_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred7_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred7_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred1_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred1_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred8_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred8_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    public final boolean synpred2_CellLexer() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred2_CellLexer_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }

}
