/*
 * Declares one synchronous call that maps a tab completion request to a response listing
 * completions.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.tabcompletion.TabCompletionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.tabcompletion.TabCompletionResponseMessageDO;

/**
 * Interface to access the TabCompletion service.
 *
 */
public interface TabCompletion {

	/**
	 * DesktopServicesFacade inherits this.
	 */
	TabCompletionResponseMessageDO findAllTabCompletions(TabCompletionRequestMessageDO request);
}
