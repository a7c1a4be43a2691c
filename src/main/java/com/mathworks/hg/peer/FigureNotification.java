package com.mathworks.hg.peer;

/**
 * Something a figure's Java side tells its client about (a component change, a move, ...).
 */
public class FigureNotification
{
}
