/*
 * Runs the MATLAB code analyzer over code from a request and returns its messages in a
 * serializable form. getCodeAnalysis gets the raw messages, lets CodeAnalyzerUtilities adjust them
 * against the same code, then toCodeAnalyzerMessages copies each one into a CodeAnalyzerMessage
 * with a zero-based line and start column.
 */
package com.mathworks.matlabserver.worker.services.codeanalyzer.impl13a;

import com.mathworks.matlabserver.internalservices.codeanalyzer.CodeAnalyzerMessage;
import com.mathworks.matlabserver.internalservices.codeanalyzer.CodeAnalyzerRequestMessageDO;
import com.mathworks.matlabserver.internalservices.codeanalyzer.CodeAnalyzerResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.CodeAnalyzer;
import com.mathworks.widgets.text.mcode.CodeAnalyzerUtilities;
import com.mathworks.widgets.text.mcode.MLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

public class CodeAnalyzerImpl implements CodeAnalyzer {

    @Override
    public CodeAnalyzerResponseMessageDO getCodeAnalysis(CodeAnalyzerRequestMessageDO request) {

        CodeAnalyzerResponseMessageDO response = new CodeAnalyzerResponseMessageDO();
        
        // Null or empty code skips the analyzer and yields an empty message list rather than a
        // null one.
        if (request.getMatlabCode() == null || request.getMatlabCode().isEmpty()){
            response.setMessages(Collections.<CodeAnalyzerMessage>emptyList());
            return response;
        }

        List<MLint.Message> rawMessages = MLint.getMessages(request.getMatlabCode(), null);

        try {
            CodeAnalyzerUtilities.modifyMessages(request.getMatlabCode(), rawMessages);
        }
        catch (BadLocationException badLocationException) {
            // The checked exception from adjusting messages is wrapped, so it reaches the caller
            // unchecked and no response is returned.
            throw new RuntimeException(badLocationException);
        }

        response.setMessages(toCodeAnalyzerMessages(rawMessages));

        return response;
    }

    private List<CodeAnalyzerMessage> toCodeAnalyzerMessages(List<MLint.Message> original) {
        
        final List<CodeAnalyzerMessage> serializableCopy = new ArrayList<CodeAnalyzerMessage>(); 
        for (final MLint.Message originalMessage : original) {
            final CodeAnalyzerMessage serializableMessage = new CodeAnalyzerMessage(originalMessage.getMessage(), 
                    originalMessage.getSeverity(), 
                    originalMessage.getLineNumber() - 1, 
                    originalMessage.getStartColumn() - 1, 
                    originalMessage.getEndColumn());
            serializableCopy.add(serializableMessage);
        }
        return serializableCopy;
    }

}
