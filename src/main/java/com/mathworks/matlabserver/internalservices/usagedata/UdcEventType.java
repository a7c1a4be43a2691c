/*
 * Enumerates event types, grouped by area such as figures, login, files, code evaluation,
 * licensing and version details. Inserting or reordering constants changes the ordinal of every
 * later one.
 */
package com.mathworks.matlabserver.internalservices.usagedata;

public enum UdcEventType {
    FIGURE_VIEW,
    FIGURE_CREATE,
    FIGURE_DESTROY,
    LOGIN,
    LOGOUT,
    FILE_CREATE,
    FILE_READ,
    FILE_UPDATE,
    FILE_DELETE,
    FILE_CLOSE,
    FILE_OPEN,
    FILE_LIST,
    FILE_MOVE,
    MCODE_EVAL,
    MCODE_EVAL_REQUEST,
    MCODE_EVAL_RESPONSE,
    MCODE_FEVAL_REQUEST,
    MCODE_FEVAL_RESPONSE_SUCCESS,
    MCODE_FEVAL_RESPONSE_ERROR,
    LICENSE_INFO,
    ENTITLED_PRODUCTS_INFO,
    ENTITLEMENT_INFO,
    SERVER_DNS_INTERNAL,
    VERSION_INFO,
    CLIENT_,
    MWA_USERID,
    LOGIN_TOKEN,
    MATLAB_VERSION,
    APPLICATION_NAME,
    SESSION_TYPE
}
