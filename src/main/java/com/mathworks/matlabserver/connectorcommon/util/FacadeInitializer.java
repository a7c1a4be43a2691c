/*
 * Fills the empty slots of a DesktopServicesFacadeImpl with default eval, code analyzer and syntax
 * highlighting implementations, one check per service.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.worker.services.codeanalyzer.impl13a.CodeAnalyzerImpl;
import com.mathworks.matlabserver.worker.services.syntaxhighlighting.impl11b.SyntaxHighlightingImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.EvalEngine;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.EvalImpl;

/**
 * Completes a desktop services facade: the services that the connector sets up per MATLAB
 * version (eval, code analysis, syntax highlighting) get the worker's default implementations
 * until a version-specific one is set.
 */
public final class FacadeInitializer {

    private FacadeInitializer() {
    }

    public static void initialize(DesktopServicesFacadeImpl facade) {
        // Each service is set only when its getter returns null, so a version-specific
        // implementation set earlier is kept and repeated calls change nothing once all three are
        // filled; the eval default gets a new EvalEngine each time it is needed.
        if (facade.getEvalImpl() == null) {
            facade.setEvalImpl(new EvalImpl(new EvalEngine()));
        }
        if (facade.getCodeAnalyzerImpl() == null) {
            facade.setCodeAnalyzerImpl(new CodeAnalyzerImpl());
        }
        if (facade.getSyntaxHighlightingImpl() == null) {
            facade.setSyntaxHighlightingService(new SyntaxHighlightingImpl());
        }
    }
}
