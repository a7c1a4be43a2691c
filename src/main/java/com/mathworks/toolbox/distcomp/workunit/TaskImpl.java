/*
 * Adds a task's job id and five large data items to the shared work unit record, each held as a
 * DataItem reference (storage id plus size) rather than as bytes. Setters record a reference, size
 * getters report 0 for an item never set, and stream getters copy the bytes out of the storage
 * handed over through setDataStorage in WorkUnitImpl.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * The job manager's record of a task of a job, with its large data items: the function it runs,
 * its input and output data, its command window output and its log.
 */
public class TaskImpl extends WorkUnitImpl {

    private static final long serialVersionUID = 1L;

    private final Uuid fJobID;
    /**
     * Null until set; like the four below, it points into the data storage instead of holding the
     * data.
     */
    private DataItem fMLFunction;
    private DataItem fInputData;
    private DataItem fOutputData;
    private DataItem fCommandWindowOutput;
    private DataItem fLogOutput;

    public TaskImpl(final Uuid id, final Uuid jobID, final String name) {
        super(id, name);
        fJobID = jobID;
    }

    public Uuid getJobID() {
        return fJobID;
    }

    public void setMLFunction(final DataItem item) {
        fMLFunction = item;
    }

    public int getMLFunctionSize() {
        return getSize(fMLFunction);
    }

    /**
     * Copies up to size bytes from the storage and writes nothing for an unset item. A set item
     * throws NullLargeDataInvokerException while no storage is handed over, as after
     * deserialization, because the storage field is transient.
     */
    public void getMLFunction(final OutputStream outputStream, final int size) throws MJSException {
        readData(fMLFunction, outputStream, size);
    }

    public void setInputData(final DataItem item) {
        fInputData = item;
    }

    public int getInputDataSize() {
        return getSize(fInputData);
    }

    public void getInputData(final OutputStream outputStream, final int size) throws MJSException {
        readData(fInputData, outputStream, size);
    }

    public void setOutputData(final DataItem item) {
        fOutputData = item;
    }

    public int getOutputDataSize() {
        return getSize(fOutputData);
    }

    public void getOutputData(final OutputStream outputStream, final int size) throws MJSException {
        readData(fOutputData, outputStream, size);
    }

    public void setCommandWindowOutput(final DataItem item) {
        fCommandWindowOutput = item;
    }

    public int getCommandWindowOutputSize() {
        return getSize(fCommandWindowOutput);
    }

    public void getCommandWindowOutput(final OutputStream outputStream, final int size) throws MJSException {
        readData(fCommandWindowOutput, outputStream, size);
    }

    public void setLogOutput(final DataItem item) {
        fLogOutput = item;
    }

    public int getLogOutputSize() {
        return getSize(fLogOutput);
    }

    public void getLogOutput(final OutputStream outputStream, final int size) throws MJSException {
        readData(fLogOutput, outputStream, size);
    }
}
