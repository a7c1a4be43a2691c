/*
 * Merges the desktop service interfaces into one type a caller can hold. Five setters take
 * separate implementations of syntax highlighting, code analysis, exit, eval and variable editing.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.path.PathManager;

/**
 * Interface for the facade that provides access to the Desktop services.
 */
public interface DesktopServicesFacade extends Eval, Workspace, VariableEditor, CWD, Figure, Exit, TabCompletion,
                                               FormatCode, CodeAnalyzer, SyntaxHighlighting, Session, Interrupt,
                                               UserManager, PathManager, MessageServiceOpaqueHandler, Feature, Cosg {

    /**
     * Each setter takes the matching single-service interface.
     */
    void setSyntaxHighlightingService(SyntaxHighlighting syntaxHighlightingService);

    void setCodeAnalyzerService(CodeAnalyzer codeAnalyzerService);

    void setExitImpl(Exit exitImpl);

    void setEvalImpl(Eval evalImpl);

    void setVariableEditorImpl(VariableEditor variableEditorImpl);
}
