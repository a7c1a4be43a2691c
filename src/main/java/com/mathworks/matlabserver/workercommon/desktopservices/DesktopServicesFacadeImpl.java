/*
 * Routes each desktop-service request from the worker to one collaborator per area: session,
 * figure, current folder, workspace, variable editor, eval, tab completion, code analysis,
 * formatting, syntax highlighting, interrupt, exit, user data, path, opaque messages, features and
 * cosg. Each interface method forwards its arguments unchanged and returns that collaborator's
 * result, adding no logic of its own. The WorkerConfig constructor builds the default
 * collaborators. The no-argument constructor leaves every field null, so the setters must supply
 * each collaborator before the matching method is called. Setters can also swap a collaborator
 * later, and the next forwarded call then uses the new one.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.matlabserver.internalservices.code.FormatCodeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.code.FormatCodeResponseMessageDO;
import com.mathworks.matlabserver.internalservices.codeanalyzer.CodeAnalyzerRequestMessageDO;
import com.mathworks.matlabserver.internalservices.codeanalyzer.CodeAnalyzerResponseMessageDO;
import com.mathworks.matlabserver.internalservices.cosg.CosgRequestMessageContainerDO;
import com.mathworks.matlabserver.internalservices.cosg.CosgResponseMessageContainerDO;
import com.mathworks.matlabserver.internalservices.cwd.CWDInfoResponseMessageDO;
import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesRequestMessageDO;
import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesResponseMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureRequestMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureResponseMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveRequestMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.CurrentFolderRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.CurrentFolderResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.path.PathManager;
import com.mathworks.matlabserver.internalservices.path.PathStatusDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingRequestMessageDO;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingResponseMessageDO;
import com.mathworks.matlabserver.internalservices.tabcompletion.TabCompletionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.tabcompletion.TabCompletionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableChangeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableChangeResponseMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableRequestMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableResponseMessageDO;
import com.mathworks.matlabserver.internalservices.workspace.WorkspaceResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.CWD;
import com.mathworks.matlabserver.worker.desktopservices.CodeAnalyzer;
import com.mathworks.matlabserver.worker.desktopservices.Cosg;
import com.mathworks.matlabserver.worker.desktopservices.DesktopServicesFacade;
import com.mathworks.matlabserver.worker.desktopservices.Eval;
import com.mathworks.matlabserver.worker.desktopservices.Exit;
import com.mathworks.matlabserver.worker.desktopservices.Feature;
import com.mathworks.matlabserver.worker.desktopservices.FevalRequestMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.Figure;
import com.mathworks.matlabserver.worker.desktopservices.FormatCode;
import com.mathworks.matlabserver.worker.desktopservices.Interrupt;
import com.mathworks.matlabserver.worker.desktopservices.MessageServiceOpaqueHandler;
import com.mathworks.matlabserver.worker.desktopservices.Session;
import com.mathworks.matlabserver.worker.desktopservices.SyntaxHighlighting;
import com.mathworks.matlabserver.worker.desktopservices.TabCompletion;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.worker.desktopservices.VariableEditor;
import com.mathworks.matlabserver.worker.desktopservices.Workspace;
import com.mathworks.matlabserver.worker.services.codeanalyzer.impl13a.CodeAnalyzerImpl;
import com.mathworks.matlabserver.worker.services.syntaxhighlighting.impl11b.SyntaxHighlightingImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.cwd.CWDFileServiceImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.EvalEngine;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.EvalImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.session.SessionHandler;

/**
 * Implements DesktopServicesFacade purely by delegation; apart from the collaborator references
 * below, the class keeps no state of its own.
 */
public class DesktopServicesFacadeImpl implements DesktopServicesFacade
{
    /**
     * Serves authoringEval, executionEval, executionFeval and opaqueFeval, so replacing it changes
     * all four.
     */
    private Eval eval;
    private Workspace workspace;
    private VariableEditor variableEditor;
    /**
     * Serves cwdQuery and currentFolder; the default instance is built around the same userManager
     * held below.
     */
    private CWD cwd;
    /**
     * Serves both exit and getMatlabRestartPid, so one replacement changes both.
     */
    private Exit exit;
    private Figure figure;
    private TabCompletion tabCompletion;
    private SyntaxHighlighting syntaxHighlighting;
    private FormatCode formatCode;
    private CodeAnalyzer codeAnalyzer;
    /**
     * Serves the new, load, save, last-used and delete session calls, each of which is handed the
     * caller's userId.
     */
    private Session session;
    private Interrupt interrupt;
    /**
     * Backs the home directory, user token and entitled products getters and setters, and is also
     * passed to the default cwd at construction.
     */
    private UserManager userManager;
    private PathManager pathManager;
    /**
     * Has a setter but no getter, and that setter accepts only the concrete
     * MessageServiceOpaqueHandlerImpl type.
     */
    private MessageServiceOpaqueHandler messageServiceOpaqueHandler;
    private Feature feature;
    /**
     * Has a setter but no getter; handleCosg is its only reader.
     */
    private Cosg cosg;
    
    /**
     * Leaves every collaborator null, so a forwarded call for a service whose setter has not run
     * throws NullPointerException.
     */
    public DesktopServicesFacadeImpl()
    {
    }
    
    /**
     * Builds the default collaborator for each service. Workspace, variable editor, user manager,
     * cwd, figure, session, path manager and feature receive the worker config; the rest are built
     * without it.
     */
    public DesktopServicesFacadeImpl(WorkerConfig worker)
    {
        // The interrupt service is created and registered with the shared service registry before
        // any other collaborator is built; setInterruptImpl later changes only the field, never
        // the registered instance.
        interrupt = new InterruptImpl();
        ServiceRegistryFactory.getServiceRegistry().registerService(Interrupt.class, interrupt);
        // Each facade built this way gets its own EvalEngine, wrapped by EvalImpl.
        eval = new EvalImpl(new EvalEngine());
        workspace = new WorkspaceImpl(worker);
        variableEditor = new VariableEditorImpl(worker);
        // Must be built before cwd, which receives this same instance; setUserManager later
        // replaces only the facade's reference, not the one cwd holds.
        userManager = new UserManagerImpl(worker);
        cwd = new CWDFileServiceImpl(worker, userManager);
        exit = new ExitImpl();
        figure = new FigureImpl(worker);
        tabCompletion = new TabCompletionImpl();
        // Default code analyzer and syntax highlighter; each can be replaced through either of two
        // setters that write the same field.
        codeAnalyzer = new CodeAnalyzerImpl();
        formatCode = new FormatCodeImpl();
        syntaxHighlighting = new SyntaxHighlightingImpl();
        // Session calls go through SessionHandler wrapping the worker-bound SessionImpl;
        // setSessionImpl replaces this whole wrapped pair at once.
        session = new SessionHandler(new SessionImpl(worker));
        pathManager = new PathManagerImpl(worker);
        messageServiceOpaqueHandler = new MessageServiceOpaqueHandlerImpl();
        feature = new FeatureImpl(worker);
        cosg = new CosgImpl();
    }
    
    /**
     * The facade does no check on userId; it is passed straight to the session collaborator
     * together with the request.
     */
    @Override
    public NewSessionResponseMessageDO newSession(String userId, NewSessionRequestMessageDO newSessionRequestMessageDO)
    {
        return session.newSession(userId, newSessionRequestMessageDO);
    }

    @Override
    public LoadSessionResponseMessageDO loadSession(String userId, LoadSessionRequestMessageDO loadSessionRequestMessageDO)
    {
        return session.loadSession(userId, loadSessionRequestMessageDO);
    }

    @Override
    public SaveSessionResponseMessageDO saveSession(String userId, SaveSessionRequestMessageDO saveSessionRequestMessageDO)
    {
        return session.saveSession(userId, saveSessionRequestMessageDO);
    }

    @Override
    public LastUsedSessionResponseMessageDO lastUsedSession(String userId, LastUsedSessionRequestMessageDO lastUsedSessionRequestMessageDO)
    {
        return session.lastUsedSession(userId, lastUsedSessionRequestMessageDO);
    }

    @Override
    public FigureResponseMessageDO figureRequest(FigureRequestMessageDO figureRequestMessageDO)
    {
        return figure.figureRequest(figureRequestMessageDO);
    }

    @Override
    public FigureSaveResponseMessageDO saveFigure(FigureSaveRequestMessageDO figureSaveRequestMessageDO)
    {
        return figure.saveFigure(figureSaveRequestMessageDO);
    }

    /**
     * Takes no arguments, so the answer depends only on the cwd collaborator's own state.
     */
    @Override
    public CWDInfoResponseMessageDO cwdQuery()
    {
        return cwd.cwdQuery();
    }

    @Override
    public CurrentFolderResponseMessageDO currentFolder(CurrentFolderRequestMessageDO currentFolderRequestMessageDO)
    {
        return cwd.currentFolder(currentFolderRequestMessageDO);
    }

    @Override
    public WorkspaceResponseMessageDO workspaceQuery()
    {
        return workspace.workspaceQuery();
    }

    @Override
    public VariableResponseMessageDO variableQuery(VariableRequestMessageDO variableRequestMessageDO)
    {
        return variableEditor.variableQuery(variableRequestMessageDO);
    }

    @Override
    public VariableChangeResponseMessageDO variableChange(VariableChangeRequestMessageDO variableChangeRequestMessage)
    {
        return variableEditor.variableChange(variableChangeRequestMessage);
    }

    /**
     * Authoring and execution evals take the same request type and go to the same eval
     * collaborator; only the method called tells them apart here.
     */
    @Override
    public EvalResponseMessageDO authoringEval(EvalRequestMessageDO evalRequestMessageDO)
    {
        return eval.authoringEval(evalRequestMessageDO);
    }
    
    @Override
    public EvalResponseMessageDO executionEval(EvalRequestMessageDO evalRequestMessageDO)
    {
        return eval.executionEval(evalRequestMessageDO);
    }

    /**
     * The feval request and response types come from the worker desktopservices package, while
     * opaqueFeval uses the internal-services eval types.
     */
    @Override
    public FevalResponseMessageDO executionFeval(FevalRequestMessageDO fevalRequestMessageDO)
    {
        return eval.executionFeval(fevalRequestMessageDO);
    }
    
    @Override
    public FEvalOpaqueResponseMessageDO opaqueFeval( FEvalOpaqueRequestMessageDO request ) {
    	return eval.opaqueFeval(request);
    }
    
    @Override
    public TabCompletionResponseMessageDO findAllTabCompletions(TabCompletionRequestMessageDO tabCompletionRequestMessageDO)
    {
        return tabCompletion.findAllTabCompletions(tabCompletionRequestMessageDO);
    }

    @Override
    public CodeAnalyzerResponseMessageDO getCodeAnalysis(CodeAnalyzerRequestMessageDO codeAnalyzerRequestMessageDO)
    {
        return codeAnalyzer.getCodeAnalysis(codeAnalyzerRequestMessageDO);
    }
    
    /**
     * Equivalent to setCodeAnalyzerImpl: both write the same field, so whichever runs last decides
     * the analyzer that getCodeAnalysis uses.
     */
    @Override
    public void setCodeAnalyzerService(CodeAnalyzer codeAnalyzer) {
        this.codeAnalyzer = codeAnalyzer;
    }

    @Override
    public FormatCodeResponseMessageDO formatCode(FormatCodeRequestMessageDO formatCodeRequestMessageDO)
    {
        return formatCode.formatCode(formatCodeRequestMessageDO);
    }

    @Override
    public SyntaxHighlightingResponseMessageDO getSyntaxHighlighting(SyntaxHighlightingRequestMessageDO syntaxHighlightingRequestMessageDO)
    {
        return syntaxHighlighting.getSyntaxHighlighting(syntaxHighlightingRequestMessageDO);
    }
    
    /**
     * Equivalent to setSyntaxHighlightingImpl; the later of the two calls decides which
     * highlighter getSyntaxHighlighting uses.
     */
    @Override
    public void setSyntaxHighlightingService(SyntaxHighlighting syntaxHighlighting) {
        this.syntaxHighlighting = syntaxHighlighting;
    }

    /**
     * With the default InterruptImpl this runs a calling-thread check first and rethrows any
     * interrupt failure as IllegalStateException.
     */
    @Override
    public void interrupt()
    {
        interrupt.interrupt();
    }

    /**
     * Home directory, token and entitled products are all stored and read through userManager, so
     * after setUserManager the facade reads these values only from the new instance.
     */
    @Override
    public void setUserHomeDir(String userHomeDir)
    {
        userManager.setUserHomeDir(userHomeDir);
    }

    @Override
    public String getUserHomeDir()
    {
        return userManager.getUserHomeDir();
    }

    @Override
    public UserTokenDO getUserToken()
    {
        return userManager.getUserToken();
    }
    
    @Override
    public void setUserToken(UserTokenDO userToken)
    {
        userManager.setUserToken(userToken);
    }
    
    @Override
    public EntitledProductsDO getEntitledProducts()
    {
        return userManager.getEntitledProducts();
    }
    
    @Override
    public void setEntitledProducts(EntitledProductsDO entitledProducts)
    {
        userManager.setEntitledProducts(entitledProducts);
    }
    
    @Override
    public void exit()
    {
        exit.exit();
    }

    /**
     * Paths are passed as given; the facade does no normalisation or validation before handing
     * them to pathManager.
     */
    @Override
    public void addFolderToPath(String absolutePath)
    {
        pathManager.addFolderToPath(absolutePath);
    }
    
    @Override
    public void moveFolderOnPath(String currentAbsolutePath, String newPosition)
    {
        pathManager.moveFolderOnPath(currentAbsolutePath, newPosition);
    }
    
    /**
     * Returns whatever array pathManager produces for the given file infos, with no null or length
     * check here.
     */
    @Override
    public PathStatusDO[] getPathStatus(FileInfoDO[] fileInfos)
    {
        return pathManager.getPathStatus(fileInfos);
    }

    /**
     * Getters return the live collaborator, not a copy, so callers share it with the facade.
     */
    public Eval getEvalImpl()
    {
        return eval;
    }

    @Override
    public void setEvalImpl(Eval eval)
    {
        this.eval = eval;
    }

    public Workspace getWorkspaceImpl()
    {
        return workspace;
    }

    public void setWorkspaceImpl(Workspace workspace)
    {
        this.workspace = workspace;
    }

    public VariableEditor getVariableEditorImpl()
    {
        return variableEditor;
    }

    @Override
    public void setVariableEditorImpl(VariableEditor variableEditor)
    {
        this.variableEditor = variableEditor;
    }

    public CWD getCwdImpl()
    {
        return cwd;
    }

    public void setCwdImpl(CWD cwd)
    {
        this.cwd = cwd;
    }

    public Exit getExitImpl()
    {
        return exit;
    }

    @Override
    public void setExitImpl(Exit exit)
    {
        this.exit = exit;
    }

    public Figure getFigureImpl()
    {
        return figure;
    }

    public void setFigureImpl(Figure figure)
    {
        this.figure = figure;
    }

    public TabCompletion getTabCompletionImpl()
    {
        return tabCompletion;
    }

    public void setTabCompletionImpl(TabCompletion tabCompletion)
    {
        this.tabCompletion = tabCompletion;
    }

    public Session getSessionImpl()
    {
        return session;
    }

    /**
     * Replaces the SessionHandler wrapper too, so the new object receives session calls directly.
     */
    public void setSessionImpl(Session session)
    {
        this.session = session;
    }
    
    public Interrupt getInterruptImpl()
    {
        return interrupt;
    }
    
    /**
     * Changes only this field; the service registry still holds the instance registered in the
     * constructor.
     */
    public void setInterruptImpl(Interrupt interrupt)
    {
        this.interrupt = interrupt;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * Replaces the facade's user manager, while the cwd collaborator built in the constructor
     * keeps the earlier instance.
     */
    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }
    
    public CodeAnalyzer getCodeAnalyzerImpl()
    {
        return codeAnalyzer;
    }

    public void setCodeAnalyzerImpl(CodeAnalyzer codeAnalyzer)
    {
        this.codeAnalyzer = codeAnalyzer;
    }

    public SyntaxHighlighting getSyntaxHighlightingImpl()
    {
        return syntaxHighlighting;
    }

    public void setSyntaxHighlightingImpl(SyntaxHighlighting syntaxHighlighting)
    {
        this.syntaxHighlighting = syntaxHighlighting;
    }

    public FormatCode getFormatCodeImpl()
    {
        return formatCode;
    }

    public void setFormatCodeImpl(FormatCode formatCode)
    {
        this.formatCode = formatCode;
    }

    public PathManager getPathManager()
    {
        return pathManager;
    }

    public void setPathManager(PathManager pathManager)
    {
        this.pathManager = pathManager;
    }

    /**
     * Shares the exit collaborator with exit(), so setExitImpl changes both the exit action and
     * the reported pid.
     */
    @Override
    public int getMatlabRestartPid()
    {
        return exit.getMatlabRestartPid();
    }

    /**
     * Forwards opaque messages unchanged; this handler is set only by the constructor or
     * setMessageServiceOpaqueHandler.
     */
    @Override
    public OpaqueResponseMessageDO handleOpaqueRequest(OpaqueRequestMessageDO opaqueRequestMessage)
    {
        return messageServiceOpaqueHandler.handleOpaqueRequest(opaqueRequestMessage);
    }
    
    /**
     * Takes the concrete MessageServiceOpaqueHandlerImpl, so other MessageServiceOpaqueHandler
     * implementations cannot be injected through it.
     */
    public void setMessageServiceOpaqueHandler(MessageServiceOpaqueHandlerImpl messageServiceOpaqueHandler)
    {
        this.messageServiceOpaqueHandler = messageServiceOpaqueHandler;
    }
    
    /**
     * Like the other session calls, passes userId straight through with the request.
     */
    @Override
    public DeleteSessionResponseMessageDO deleteSession(String userId, DeleteSessionRequestMessageDO deleteSessionRequestMessageDO)
    {
        return session.deleteSession(userId, deleteSessionRequestMessageDO);
    }
    
    public Feature getFeatureImpl() {
        return feature;
    }
    
    public void setFeatureImpl(Feature feature) {
        this.feature = feature;
    }
    
    /**
     * The default feature collaborator is built from the worker config in the constructor.
     */
    @Override
    public EnabledFeaturesResponseMessageDO enabledFeatures(EnabledFeaturesRequestMessageDO enabledFeaturesRequestMessageDO)
    {
        return feature.enabledFeatures(enabledFeaturesRequestMessageDO);
    }

    /**
     * The only way to replace cosg after construction; there is no matching getter.
     */
    public void setCosgImpl(Cosg cosg) {
        this.cosg = cosg;
    }
    
    /**
     * Reads the field at call time, so a cosg set after construction serves the next request.
     */
    @Override
	public CosgResponseMessageContainerDO handleCosg(CosgRequestMessageContainerDO request) {
		return this.cosg.handleCosg(request);
	}
}
