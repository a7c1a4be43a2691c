/*
 * Stand-in for the installer's web services.
 */
package com.mathworks.install.service;

public class ServiceFactory {
}
