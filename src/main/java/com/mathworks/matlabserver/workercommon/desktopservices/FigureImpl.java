/*
 * Serves figure queries and figure saves. A query is answered from the request alone, without
 * asking MATLAB. A save calls saveas through FevalCallback.feval, bounded by the worker's
 * execution timeout, and any MLSException becomes a fault on the response instead of being thrown.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.figure.FigureRequestMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureResponseMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveRequestMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.worker.desktopservices.Figure;

import java.io.File;

/**
 * Figures as MATLAB holds them. A query answers the figure the request names as the selected
 * one; saving hands the figure and the file to MATLAB's saveas.
 */
public class FigureImpl implements Figure {
    private final MatlabMCR matlab = MatlabMCRFactory.getForCurrentMCR();
    private final WorkerConfig workerConfig;

    public FigureImpl(WorkerConfig workerConfig) {
        this.workerConfig = workerConfig;
    }

    @Override
    public FigureResponseMessageDO figureRequest(FigureRequestMessageDO figureRequest) {
        FigureResponseMessageDO response = new FigureResponseMessageDO();
        response.setUuid(figureRequest.getUuid());
        response.setCurrentlySelectedFigureID(figureRequest.getFigureID());
        return response;
    }

    @Override
    public FigureSaveResponseMessageDO saveFigure(FigureSaveRequestMessageDO request) {
        FigureSaveResponseMessageDO response = new FigureSaveResponseMessageDO();
        // Uuid is set before the call so a response carrying a fault still matches its request.
        response.setUuid(request.getUuid());
        FileInfoDO file = request.getFileInfoDO();
        try {
            // The target path joins location and name; e.g. location /home/u and name plot.fig
            // give /home/u/plot.fig where the separator is a slash.
            FevalCallback.feval(matlab, workerConfig, "saveas", request.getFigureID(),
                    new File(file.getLocation(), file.getName()).getPath());
        } catch (MLSException e) {
            // Timeouts, interrupts and MATLAB errors all arrive as MLSException and are converted
            // here into the response's fault.
            response.setFault(FaultUtils.convert(e));
        }
        return response;
    }
}
