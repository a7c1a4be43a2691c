/*
 * Turns a Base64-encoded response into a TaskOutput by decoding it through SerializeUtil into a
 * map and copying the known keys across.
 */
package com.mathworks.matlabserver.common.task;

import com.mathworks.matlabserver.common.util.SerializeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

final class TaskUtil
{
    private static final Logger sLogger = Logger.getLogger(TaskUtil.class.getName());
    
    @SuppressWarnings("unchecked")
    private static TaskOutput encodedStrToTaskResult(final String taskid, final String encodedResponse)
    {
        TaskOutput taskResult  = TaskOutput.createNewTaskResult(taskid);
        
        Object obj = null;
        
        // Any decode failure is logged and leaves obj null, so the result carries only the task ID
        // and the defaults.
        try{ obj = SerializeUtil.fromBase64(encodedResponse); }
        catch (final Exception e){
            sLogger.log(Level.SEVERE, "Uncaught exception", e);
        }
        if(obj instanceof HashMap<?,?>){
            final HashMap<String,Object> map = (HashMap<String,Object>)obj;
            Object evalcobj = map.get("evalcresponse");
            if(evalcobj instanceof String){
                taskResult.setEvalcOutput(evalcobj.toString());
            }
            Object listobj = map.get("workspacedata");
            // Only the list type is checked, not its elements, so a wrong element type would
            // surface later as a ClassCastException when an element is read as a
            // WorkspaceVariable.
            if(listobj instanceof ArrayList<?>){
                @SuppressWarnings("unchecked")
                final ArrayList<WorkspaceVariable> list = (ArrayList<WorkspaceVariable>)listobj;
                taskResult.setWorkspaceList(list);
            }
            Object   imageobj = map.get("pngimage");
            // convert always returns a list, so once the map is present, images and data are never
            // null, only possibly empty.
            taskResult.setImages(convert(imageobj));
            Object  dataobj   = map.get("data");
            sLogger.info("data: "+dataobj);
            taskResult.setData(convert(dataobj));
            
            Object erroroccurred = map.get("erroroccurred");
            // Only the exact String "true" sets the flag; a Boolean or "TRUE" leaves it false.
            if(erroroccurred instanceof String
               && erroroccurred.equals("true")){
                taskResult.setErrorOccurred(true);
            }
        }
        
        return taskResult;
    }
    
    /**
     * Keeps only the byte-array elements of an ArrayList, in order; any other input yields an
     * empty list. For example, [byte[3], "x", byte[0]] gives two entries.
     */
    static ArrayList<byte[]> convert(final Object objlist)
    {
        final ArrayList<byte[]> retlist = new ArrayList<byte[]>();
        if(objlist instanceof ArrayList<?>){
            final ArrayList<?> list = (ArrayList<?>)objlist;
            for(int n = 0; n < list.size(); n++){
                Object obj = list.get(n);
                if(obj instanceof byte[]){
                    retlist.add((byte[])obj);
                }
            }
        }
        return retlist;
    }
}
