/*
 * Empty public class with no fields, constructors or methods.
 */
package com.mathworks.matlabserver.demo;

public class PeerModelCalculatorDemo {

}
