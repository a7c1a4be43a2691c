/*
 * Restricts search expressions to a chosen set of products. The filter from
 * getSearchExpressionFilter joins the incoming expression with a product expression, rebuilt on
 * each call from the stored selection, the documentation set and the given field. That expression
 * either requires the selected short names or forbids the unselected ones, depending on how much
 * of the set is selected, and custom toolbox ids are added to the selected names.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.SearchExpressionFilter;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SimpleSearchExpression;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ProductFilter {

    private final Set<DocProduct> fProducts;
    private final DocumentationSet fDocSet;
    
    public ProductFilter(DocumentationSet docSet, Collection<DocProduct> products) {
        // Copying into a LinkedHashSet drops duplicate products and keeps the caller's order, so
        // the size used in createExpression counts distinct products.
        fProducts = new LinkedHashSet<>(products);
        fDocSet = docSet;
    }
    
    public SearchExpressionFilter getSearchExpressionFilter(final SearchField prodField) {
        return new SearchExpressionFilter() {
            @Override
            public SearchExpression addFilterToExpression(SearchExpression expression) {
                SearchExpression productFilterExpr = createExpression(fDocSet, fProducts, prodField);
                // No restriction applies, so the caller's expression is returned unchanged.
                if (productFilterExpr == null) {
                    return expression;
                } else {
                    return new CompoundSearchExpression(expression, productFilterExpr);
                }
            }
        };
    }
    
    /**
     * Returns null when nothing or everything is selected. Otherwise a selection below half of all
     * products, using integer division, becomes an include list: with 10 products, 4 selected
     * gives an include list, while 5 selected gives an exclude list of the other 5 short names.
     * Custom toolbox ids join the selected names after counting, so they are listed when including
     * and never excluded.
     */
    private static SearchExpression createExpression(DocumentationSet docSet,
            Collection<DocProduct> products, SearchField searchField) {
        int totalProducts = docSet.getAllProducts().size();
        int includedProducts = products.size();
        if (includedProducts == 0 || includedProducts == totalProducts) {
            return null;
        }

        Set<String> includedShortNames = toShortNames(products);
        includedShortNames.addAll(toIndexValues(docSet.getAllCustomToolboxes()));
        if (includedProducts < totalProducts / 2) {
            return createIncludeProductsExpression(includedShortNames, searchField);
        } else {
            Set<String> excluded = toShortNames(docSet.getAllProducts());
            excluded.removeAll(includedShortNames);
            return createExcludeProductsExpression(excluded, searchField);
        }
    }

    private static Set<String> toShortNames(Collection<DocProduct> prods) {
        Set<String> shortNames = new HashSet<>();
        for (DocProduct prod : prods) {
            shortNames.add(prod.getShortName());
        }
        
        return shortNames;
    }
    
    private static Set<String> toIndexValues(Collection<DocCustomToolbox> toolboxes) {
        // A null toolbox collection is treated as having no toolboxes.
        if (toolboxes == null) {
            return Collections.emptySet();
        }
        Set<String> indexValues = new HashSet<>();
        for (DocCustomToolbox toolbox : toolboxes) {
            indexValues.add(toolbox.getUniqueId());
        }
        
        return indexValues;
    }
    
    private static SearchExpression createIncludeProductsExpression(Collection<String> toInclude,
                                                                    SearchField searchField) {
        return createProductsExpression(toInclude, BooleanSearchOperator.MUST_OCCUR, searchField);
    }

    private static SearchExpression createExcludeProductsExpression(Collection<String> toExclude,
                                                                    SearchField searchField) {
        return createProductsExpression(toExclude, BooleanSearchOperator.MUST_NOT_OCCUR, searchField);
    }

    /**
     * A single name becomes one expression with the given operator. Several names become
     * SHOULD_OCCUR alternatives grouped in a compound that carries the include or exclude operator
     * itself.
     */
    private static SearchExpression createProductsExpression(Collection<String> shortNames,
                                                             BooleanSearchOperator operator,
                                                             SearchField searchField) {
        if (shortNames.size() == 1) {
            return createSingleProductExpression(shortNames.iterator().next(), operator, searchField);
        }
        CompoundSearchExpression prodsExpression = new CompoundSearchExpression();
        for (String shortName : shortNames) {
            SearchExpression expr = createSingleProductExpression(shortName,
                                BooleanSearchOperator.SHOULD_OCCUR, searchField);
            prodsExpression.addExpression(expr);
        }
        
        prodsExpression.setBooleanOperator(operator);
        return prodsExpression;
    }
    
    private static SearchExpression createSingleProductExpression(String shortName,
                                                                  BooleanSearchOperator operator,
                                                                  SearchField searchField) {
        SearchExpression expr = new SimpleSearchExpression(shortName, operator);
        expr.addSearchField(searchField);
        return expr;
    }
    
    /**
     * Gives package-level access to the same product expression the filter adds, without joining
     * it to a query.
     */
    SearchExpression getSearchExpression(SearchField prodField) {
        return createExpression(fDocSet, fProducts, prodField);
    }

    public Set<DocProduct> getSelectedProducts() {
        return Collections.unmodifiableSet(fProducts);
    }
    
}
