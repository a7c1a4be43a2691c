/*
 * Answers variable-editor requests from outside the MATLAB thread. It reads workspace variables
 * for display and writes edited cells back. Each public method makes a one-permit semaphore and
 * takes its permit first. It then hands the semaphore to a single reused FevalCallback and, after
 * every MATLAB call, waits on the semaphore until a permit comes back or the configured timeout
 * passes. So calls run strictly one after another, and each read of the callback's result sees the
 * reply to the call just made.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableChangeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableChangeResponseMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableContentDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableMetaInfoDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableRequestMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.VariableEditor;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.ValueDataSection;
import com.mathworks.mlwidgets.array.ValueMetaInfo;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;
import com.mathworks.widgets.spreadsheet.data.ValueSummary;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class VariableEditorImpl implements VariableEditor {
    private static final Logger logger = Logger.getLogger(VariableEditorImpl.class.getName());
    /**
     * Bound once per instance to the MCR that is current when the editor is created; every call
     * below goes through it.
     */
    private final MatlabMCR matlab = MatlabMCRFactory.getForCurrentMCR();
    protected static final String ARRAYVIEWFUNC = "arrayviewfunc";
    private static final Pattern VARIABLE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    /**
     * Read afresh before every wait, so a changed timeout takes effect on the next MATLAB call.
     */
    protected WorkerConfig workerConfig;

    public VariableEditorImpl(WorkerConfig workerConfig) {
        this.workerConfig = workerConfig;
    }

    /**
     * Builds an eval string such as arrayviewfunc('getUnsupportedString', x, 2048, '<resource
     * text>'); with the localized resource text placed inside single quotes; protected so a
     * subclass can supply a different call.
     */
    protected String getUnsuppoportedArrayviewFuncCall(String varName, String maxElementsString) {
        return ARRAYVIEWFUNC
                + "('getUnsupportedString', "
                + varName
                + ", "
                + maxElementsString
                + ", '"
                + ArrayUtils.getResource("status.TooLarge", maxElementsString)
                + "');";
    }

    @Override
    public VariableResponseMessageDO variableQuery(VariableRequestMessageDO vrmdo)
    {
        // Called first because every step below blocks this thread until a MATLAB reply arrives.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        // Block until the MATLAB call has been consumed.
        Semaphore semaphore = new Semaphore( 1 );

        // Results are indexed like the request, so metaData[i] and content[i] always describe
        // getVariableNames()[i]; each loop pass fills both slots on either branch.
        final int numVariables = vrmdo.getVariableNames().length;
        final VariableMetaInfoDO[] metaData = new VariableMetaInfoDO[numVariables];
        final VariableContentDO[] content = new VariableContentDO[numVariables];

        try {
            FevalCallback callback = new FevalCallback(semaphore);
            // Taking the only permit here means each later tryAcquire blocks until the callback,
            // which holds the same semaphore, returns a permit, and the successful wait takes it
            // again for the next call.
            semaphore.acquire();
            for (int i = 0; i < numVariables; i++)
            {
                String variableName = vrmdo.getVariableNames()[i];
                boolean variableExists = false;
                // Names failing the pattern, such as "1x", "a.b" or null, skip the exist call and
                // are reported as missing.
                if (isVariableName(variableName))
                {
                    // Check if variable exists by 'exist'
                    matlab.feval( "exist", new String[] { variableName, "var" }, 1, callback );
                    // With the default WorkerConfig each wait lasts up to 297 seconds; a timeout
                    // aborts the whole query, not just this variable.
                    if (!semaphore.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                        logger.severe("Error: semaphore timeout");
                        throw new IllegalStateException("Error: semaphore timeout");
                    }

                    if(callback.getResult()!=null)
                    {
                        // exist(name,'var') answers 1 for a workspace variable; only exactly 1.0
                        // counts, and a null reply leaves the variable treated as missing.
                        variableExists = ((double[])callback.getResult())[0] == 1.0;
                    }
                }

                if(variableExists)
                {
                    // Get meta information via 'arrayviewfunc'
                    matlab.feval( "eval", new String[] { "arrayviewfunc(" + "'" + "reportValueMetaInfo" + "', " + variableName + ");" }, 1, callback );
                    if (!semaphore.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                        logger.severe("Error: semaphore timeout");
                        throw new IllegalStateException("Error: semaphore timeout");
                    }

                    ValueMetaInfo metaInfo = (ValueMetaInfo)callback.getResult();

                    // Get the value summary via abstract value summaries
                    matlab.feval( "eval", new String[] { "workspacefunc('getabstractvaluesummariesj', {" + variableName + "});" }, 1, callback );
                    if (!semaphore.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                        logger.severe("Error: semaphore timeout");
                        throw new IllegalStateException("Error: semaphore timeout");
                    }

                    // The summaries call is given a one-element cell, so the returned Object[]
                    // holds one ValueSummary at index 0 for this variable.
                    metaData[i] = toMetaInfo(metaInfo, (ValueSummary) ((Object[])callback.getResult())[0]);
                    metaData[i].setName(variableName);
                    metaData[i].setExists(true);

                    // Get the contents.
                    content[i] = new VariableContentDO();

                    // Both counts come from the metadata reply and size the value grid below.
                    int rowCount = metaInfo.getRowCount();
                    int columnCount = metaInfo.getColumnCount();

                    // The product is computed in long so large sizes cannot wrap around int: a
                    // 32x64 variable has 2048 elements and takes the bulk path, while 33x64 (2112)
                    // falls to the text path.
                    if(    metaInfo.getDims()<=2
                            && metaInfo.getClassID() == 6                        // Class id 6 only
                            && (metaInfo.getAttributes() & 3) == 0               // No attribute flags 1 or 2 set
                            && ((long)rowCount * (long)columnCount) <= 2048L)    // At most 2048 elements
                    {
                        // Get contents via arrayviewfunc, transferred in a bulk data array
                        String reportCall = "arrayviewfunc('reportValues','" + variableName + "'," + variableName + ");";

                        matlab.feval( "eval", new String[] { reportCall }, 1, callback );
                        if (!semaphore.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                            logger.severe("Error: semaphore timeout");
                            throw new IllegalStateException("Error: semaphore timeout");
                        }
                        // The section is read as a rowCount by columnCount grid with zero-based
                        // (row, column) indices.
                        ValueDataSection dataSection = (ValueDataSection)callback.getResult();

                        double[][] tempValues = new double[rowCount][];

                        for (int j = 0; j < rowCount; j++) {
                            tempValues[j] = new double[columnCount];
                            for (int k = 0; k < columnCount; k++) {
                                // Only the real part of each element is kept; every cell is cast
                                // to ComplexScalarDouble, so any other cell type fails the cast
                                // and aborts the query.
                                tempValues[j][k] = ((ComplexScalarDouble) dataSection.getValueAt(j, k)).doubleValueReal();
                            }
                        }
                        content[i].setValues(tempValues);

                    } else {
                        // Get a read-only string representation since arrayviewfunc cannot report the values of this variable
                        String reportCall = getUnsuppoportedArrayviewFuncCall(variableName, Integer.toString(2048));
                        matlab.feval( "eval", new String[] { reportCall }, 1, callback );
                        if (!semaphore.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                            logger.severe("Error: semaphore timeout");
                            throw new IllegalStateException("Error: semaphore timeout");
                        }
                        // The reply is stored as read-only text, so such variables carry no
                        // numeric values.
                        content[i].setReadOnlyText((String)callback.getResult());
                    }

                } else {
                    // Missing variables, or ones with invalid names, get only a name and
                    // exists=false, with empty content.
                    metaData[i] = new VariableMetaInfoDO();
                    metaData[i].setName(variableName);
                    metaData[i].setExists(false);

                    content[i] = new VariableContentDO();

                }
            }

        } catch( Exception e ) {
            // Timeouts, failed casts and MATLAB errors all end here, and results already gathered
            // for earlier variables are dropped.
            throw new IllegalStateException( e );
        } finally {
            // Unblock the MATLAB service and the thread.
            if( semaphore.availablePermits() < 1) {
                semaphore.release();
            }

        }

        // Pass back the information

        VariableResponseMessageDO vrmdoResponse = new VariableResponseMessageDO();
        // The two arrays stay parallel, so a client pairs entries by index.
        vrmdoResponse.setVariableMetaInfo(metaData);
        vrmdoResponse.setVariableContent(content);

        return vrmdoResponse;
    }

    @Override
    public VariableChangeResponseMessageDO variableChange(VariableChangeRequestMessageDO vcrmdo) {
        // Like the query, this blocks on MATLAB replies and so is guarded against running on the
        // MATLAB thread.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();

        Semaphore semaphore = new Semaphore( 1 );

        VariableChangeResponseMessageDO vcrmdoResponse = new VariableChangeResponseMessageDO();
        try {
            FevalCallback callback = new FevalCallback(semaphore);
            semaphore.acquire();
            // An invalid name is rejected before any MATLAB call; because this return is inside
            // the try, the finally block still restores the permit.
            if (!isVariableName(vcrmdo.getVariableName())) {
                vcrmdoResponse.setSucceeded(false);
                vcrmdoResponse.setVariableName(vcrmdo.getVariableName());
                vcrmdoResponse.setErrorMessage("Invalid variable name");
                return vcrmdoResponse;
            }
            String[][] values = vcrmdo.getValueText();
            int startRow = vcrmdo.getStartRow(); // Zero based rows
            int startColumn = vcrmdo.getStartColumn(); // Zero based columns
            int numberOfRows = values.length;
            // The column count comes from the first row, so an empty values array fails here and
            // every row must have at least that many cells.
            int numberOfColumns = values[0].length;
            // Zero-based inputs are shifted to MATLAB's one-based inclusive ranges: startRow 0,
            // startColumn 2 with a 2x3 block gives x(1:2,3:5).
            StringBuilder sb = new StringBuilder(vcrmdo.getVariableName());
            // In MATLAB we are one based.
            sb.append('(').append(startRow + 1).append(':').append(startRow + numberOfRows).append(',').append(startColumn + 1).append(':').append(startColumn + numberOfColumns).append(')');

            // Cells are joined row-major into a MATLAB matrix literal, commas between columns and
            // semicolons between rows, so {{"1","2","3"},{"4","5","6"}} becomes [1,2,3;4,5,6].
            StringBuilder nsb = new StringBuilder("[");
            for (int row = 0; row < numberOfRows; ++row) {
                for (int column = 0; column < numberOfColumns; ++column) {
                    nsb.append(( StringUtils.strip(values[row][column]) ));
                    if (column < numberOfColumns-1) {
                        nsb.append(',');
                    }
                }
                if (row < numberOfRows-1) {
                    nsb.append(';');
                }
            }
            nsb.append(']');

            // The assignment is sent as one eval of target=literal, for example
            // x(1:2,3:5)=[1,2,3;4,5,6].
            matlab.eval(sb + "=" + nsb, callback);
            if (!semaphore.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                logger.severe("Error: semaphore timeout");
                throw new IllegalStateException("Error: semaphore timeout");
            }

            // A MATLAB-side error is reported in the response rather than thrown; only timeouts
            // and Java exceptions become IllegalStateException.
            vcrmdoResponse.setSucceeded(!callback.isError());
            vcrmdoResponse.setVariableName(vcrmdo.getVariableName());
            if(callback.isError()) {
                vcrmdoResponse.setErrorMessage(callback.getResultAsString());
            }
        } catch( Exception e ) {
            throw new IllegalStateException( e );
        } finally {
            // Unblock the thread.
            if( semaphore.availablePermits() < 1) {
                semaphore.release();
            }
        }
        return vcrmdoResponse;
    }

    private static boolean isVariableName(String name) {
        // Accepts a letter followed by letters, digits or underscores over the whole string: "x1"
        // and "a_b" pass, "_a" and "" fail.
        return name != null && VARIABLE_NAME.matcher(name).matches();
    }

    /**
     * Width is the column count and height the row count; the description is the summary's
     * toString.
     */
    private VariableMetaInfoDO toMetaInfo(ValueMetaInfo metaInfo, ValueSummary objectsInfo) {
        VariableMetaInfoDO metaInfoDO = new VariableMetaInfoDO();
        metaInfoDO.setWidth(metaInfo.getColumnCount());
        metaInfoDO.setHeight(metaInfo.getRowCount());
        metaInfoDO.setDescription(objectsInfo.toString());
        return metaInfoDO;
    }


}
