/*
 * Declares an HttpServlet subclass with no members, so it keeps every default servlet behavior.
 */
package com.mathworks.matlabserver.connector.servlet;

import javax.servlet.http.HttpServlet;

public class PseudoJSPClass extends HttpServlet{
}
