/*
 * Declares two synchronous figure calls: one for a figure request and one for saving a figure,
 * each returning its own response message.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.figure.FigureRequestMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureResponseMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveRequestMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveResponseMessageDO;

/**
 * Interface to access the Figure web service.
 * 
 */
public interface Figure {

	FigureResponseMessageDO figureRequest(FigureRequestMessageDO figureRequest);
	/**
	 * Uses separate save message types instead of FigureRequestMessageDO.
	 */
	public FigureSaveResponseMessageDO saveFigure(FigureSaveRequestMessageDO figureSaveRequestMessageDO);
}
