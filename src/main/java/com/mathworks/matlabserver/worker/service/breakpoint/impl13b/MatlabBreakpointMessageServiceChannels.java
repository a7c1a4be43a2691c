/*
 * Channel names for MatlabBreakpointMessageService. The three under /editor/breakpoints/ carry
 * client requests in. The five under /editor/breakpoint/ carry added, removed, cleared,
 * file-refreshed and error notifications out.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl13b;

public class MatlabBreakpointMessageServiceChannels
{
    public static final String BREAKPOINT_ADD_REQUEST = "/editor/breakpoints/addBreakpointsRequest";
    public static final String BREAKPOINT_REMOVE_REQUEST = "/editor/breakpoints/removeBreakpointsRequest";
    /**
     * Replies to this request are published on BREAKPOINT_ADDED, not on a channel of their own.
     */
    public static final String GET_BREAKPOINTS_REQUEST = "/editor/breakpoints/getBreakpoints";
    public static final String BREAKPOINT_ADDED = "/editor/breakpoint/breakpointsAdded";
    public static final String BREAKPOINT_REMOVED = "/editor/breakpoint/breakpointsRemoved";
    public static final String BREAKPOINTS_CLEARED = "/editor/breakpoint/breakpointsCleared";
    public static final String BREAKPOINTS_FILE_REFRESHED = "/editor/breakpoint/breakpointsFileRefreshed";
    public static final String BREAKPOINTS_ERRORED = "/editor/breakpoint/breakpointsErrored";
}
