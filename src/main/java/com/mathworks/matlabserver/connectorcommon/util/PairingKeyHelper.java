/*
 * Scrambles and unscrambles payloads with ConnectorEncoder's eval methods, keyed by the pairing
 * key decoded from WebServerConfig's encoded pairing key. The decoded key is cached and decoded
 * again whenever the configured encoded value changes. Every failure surfaces as an MLSException
 * with the IncorrectPairingKey id, including a key outside the 5 to 32 characters that encodeEval
 * requires.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;

import java.util.Iterator;
import java.util.List;

public class PairingKeyHelper
{
    private  ConnectorEncoder encoder = new ConnectorEncoder();
    private  String encodedPairingKey = null;
    private  String pairingKey = null;
    
    public PairingKeyHelper()
    {
        
    }
    
    public String decode(String data)
    {
        String decoded = null;
        try {
            decoded = encoder.decodeEval(getPairingKey(), data);
        }
        catch (Exception ex) {
            throw new MLSException("ComputeService.IncorrectPairingKey", "Incorrect pairing key.");
        }
        return decoded;
    }
    
    public String encode(String data)
    {
        String encoded = null;
        try {
            encoded = encoder.encodeEval(getPairingKey(), data);
        }
        catch (Exception ex) {
            throw new MLSException("ComputeService.IncorrectPairingKey", "Incorrect pairing key.");
        }  
        return encoded;
    }
    
    public void assertValidPairingKeyLength(JsonRequestPayload jsonRequestDO) 
    {
        if(jsonRequestDO != null) {
            // Every client-type message with a non-empty pklen must state the current key's
            // length. A non-numeric value propagates NumberFormatException from Integer.parseInt.
            List payloads = jsonRequestDO.getMessages().getMessages(ClientTypeRequestMessageDO.class);
            Iterator jsonPayloadIterator = payloads.iterator();
            while (jsonPayloadIterator.hasNext())
    		{
                ClientTypeRequestMessageDO jsonPayload = (ClientTypeRequestMessageDO)jsonPayloadIterator.next();
                String pkLen = jsonPayload.get("pklen");
                if(pkLen != null && pkLen.length() > 0 && getPairingKey().length() != Integer.parseInt(pkLen)) {
                    throw new MLSException("ComputeService.IncorrectPairingKey", "Incorrect pairing key.");
                }
            }
    	}    
    }
    
    public boolean isPairingKeyLength(int len)
    {
        // Reads only the cached key, so it returns false until getPairingKey has run through
        // encode, decode or a pklen check.
        return pairingKey != null ? len == pairingKey.length() : false;
    }
    
    private String getPairingKey() throws MLSException
    {
        try {
            // Comparing the current config value with the cached encoded string detects a changed
            // key. A null config value throws here and becomes the MLSException.
            if(pairingKey == null || !WebServerConfig.getEncodedPairingKey().equals(encodedPairingKey)) {
                encodedPairingKey = WebServerConfig.getEncodedPairingKey();
                pairingKey = encoder.decodePairingKey(encodedPairingKey);
             }
        }
        catch (Exception ex) {
            throw new MLSException("ComputeService.IncorrectPairingKey", "Incorrect password.");
        }
        
        return pairingKey;
    }
}
