/*
 * Shows documentation for the product whose base code arrives as the event's identifier. perform
 * looks up the doc product and, if one is found, asks MATLAB to run doc with the product's display
 * name.
 */
package com.mathworks.addons.action;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;

import java.util.Map;

final class LaunchDocumentationAction implements Action {
    private final String baseCode;

    LaunchDocumentationAction(Map<String, Object> eventData) {
        this.baseCode = (String)eventData.get("identifier");
    }

    public void perform() throws Exception {
        DocProduct docProduct = DocCenterUtils.getDocProductForBaseCode(this.baseCode);
        // An unknown base code fails with IllegalStateException rather than opening anything.
        if (docProduct == null) {
            throw new IllegalStateException("Error finding documentation for the given base code " + this.baseCode);
        } else {
            displayMATLABDoc(docProduct);
        }
    }

    private static void displayMATLABDoc(DocProduct docProduct) {
        MVM mvm = MvmContext.get();
        String productName = docProduct.getDisplayName();
        mvm.eval("doc('" + productName + "')");
    }
}
