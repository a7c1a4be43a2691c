/*
 * Reads the non-demo licensed features and turns each usable one into an AvailableFeature holding
 * its product base code, its expiration in milliseconds and its entitlement id. It then publishes
 * the array to the view client as an AVAILABLE_FEATURES message on this action's channel. A
 * feature whose expiration date does not parse, or whose name maps to no product, is dropped
 * without failing the whole list.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.MatlabToAddonsViewClientMessage;
import com.mathworks.addons.MatlabToAddonsViewClientMessageType;
import com.mathworks.addons.util.AddonDateUtils;
import com.mathworks.messageservice.MessageService;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.lmgr.FeatureInfo;
import com.mathworks.services.lmgr.NonDemoFeatureInfoList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Retrieves the non-demo features available in the license and publishes them to the view client.
 */
public final class GetAvailableFeaturesAction implements Action {
    private final MessageService messageService;
    private final String channelName;
    /**
     * Initialises the MessageService and channelname.
     * @param messageService of the current action.
     * @param channelName corresponding to the current action.
     */
    GetAvailableFeaturesAction(final MessageService messageService,
                                final String channelName) {
        this.messageService = messageService;
        this.channelName = channelName;
    }
    
    @Override
    public void perform() {
        // The result is published as an Object[] from toArray, so the message body is an array
        // even when no feature qualifies.
        ArrayList<AvailableFeature> availableFeatures = 
                getListOfAvailableFeatures(new NonDemoFeatureInfoList().getData());
        publish(availableFeatures.toArray());
    }
    
    private ArrayList<AvailableFeature> getListOfAvailableFeatures(Collection<FeatureInfo> features) {
        ArrayList<AvailableFeature> availableFeatures = new ArrayList<AvailableFeature>();
        Date expirationDate;        
        FeatureInfo currentFeature;
        String currentFeatureBaseCode;
        for (FeatureInfo feature : features) {
            currentFeature = feature;
            try {
                // The date is parsed first, so a feature with a bad expiration date is skipped
                // even when it has a valid entitlement id.
                expirationDate = getExpirationDate(currentFeature);
                currentFeatureBaseCode = getFeatureBaseCode(currentFeature.getFeatureName());
                if (shouldIncludeFeature(currentFeature, currentFeatureBaseCode)) {
                    AvailableFeature availableFeature
                            = new AvailableFeature(currentFeatureBaseCode,
                        expirationDate,
                        currentFeature.getEntitlementId());
                    availableFeatures.add(availableFeature);
                }
            } catch (ParseException parseException) {
                //Do not include feature if exception is thrown.
            } catch (IllegalStateException stateException) {
                //Do not include feature if exception is thrown.
            }
        }
        return availableFeatures;
    }

    private boolean shouldIncludeFeature(FeatureInfo currentFeature, String currentFeatureBaseCode) {
        // A feature is kept only if the base code is non-null and the entitlement id is neither
        // null nor empty.
        return (currentFeatureBaseCode != null
            && currentFeature.getEntitlementId() != null
            && !currentFeature.getEntitlementId().isEmpty());
    }

    private String getFeatureBaseCode(String featureName) {
        ProductIdentifier productIdentifier = ProductIdentifier.get(featureName);
        String baseCode;
        // An unknown feature name throws IllegalStateException, which getListOfAvailableFeatures
        // catches to skip just that feature.
        if (productIdentifier != null) {
            baseCode = productIdentifier.getBaseCode();
        } else {
            //Feature baseCode not available.
            throw new IllegalStateException("BaseCode is not available");
        }
        return baseCode;
    }

    private Date getExpirationDate(FeatureInfo currentFeature) throws ParseException {
        Date expirationDate;
        // Parsed with the US locale so that abbreviations such as "15-Mar-2030" read the same
        // whatever the default locale is.
        String dateFormat = "dd-MMM-yyyy";
        expirationDate = AddonDateUtils.convertStringToDateUsingUSLocale(
            currentFeature.getExpirationDate(), dateFormat);
        return expirationDate;
    }

    /**
     * Publishes available features to the view client.
     * @param messageData to be published.
     */
    <T> void publish(T messageData) {
        MatlabToAddonsViewClientMessage<T> messageObject = 
                new MatlabToAddonsViewClientMessage<T>(MatlabToAddonsViewClientMessageType.AVAILABLE_FEATURES, messageData);
        // The channel is the one given at construction, so only clients on that channel receive
        // the features.
        messageService.publish(this.channelName, messageObject);
    }
}
