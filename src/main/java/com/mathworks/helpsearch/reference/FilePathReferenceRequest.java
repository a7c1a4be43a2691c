/*
 * Builds a reference request that matches pages by relative path within one product. The path is
 * normalized once in the constructor, and each search then requires it on the relative-path field.
 */
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SimpleSearchExpression;

public class FilePathReferenceRequest extends ReferenceRequest
{
    
    private final String fRelPath;
    
    public FilePathReferenceRequest(final DocProduct product,
            final String relPath)
    {
        fRelPath = cleanUpPath(relPath);
        addProducts(product);
    }
    
    @Override
    protected SearchExpression getBaseExpression()
    {
        // MUST_OCCUR makes the path a required term, and the next line limits it to the
        // relative-path field.
        final SearchExpression expr = new SimpleSearchExpression(fRelPath, BooleanSearchOperator.MUST_OCCUR);
        expr.addSearchField(ReferenceSearchField.RELATIVE_PATH);
        return expr;
    }
    
    private static String cleanUpPath(String relPath)
    {
        relPath = relPath.replace('\\', '/');
        
        // The path must be non-empty, since charAt(0) is read before any length check.
        if (relPath.charAt(0) == '/') {
            relPath = relPath.substring(1);
        }
        
        final int qsIndex = relPath.contains("?") ? relPath.indexOf('?') : relPath.length();
        final int anchorIndex = relPath.contains("#") ? relPath.indexOf('#') : relPath.length();
        // Everything from the first '?' or '#' is cut off. Example: "\ref\plot.html?x=1#s" becomes
        // "ref/plot.html?x=1#s" and then "ref/plot.html".
        relPath = relPath.substring(0, Math.min(qsIndex, anchorIndex));
        
        return relPath;
    }
    
}
