/*
 * Orders reference records by their product, passing each record's doc set item to the product
 * name comparator.
 */
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.ProductNameComparator;

import java.util.Comparator;

public class ProductOrderComparator implements Comparator<ReferenceData>
{
	private final Comparator<DocSetItem> fProdComparator;
	
	public ProductOrderComparator()
	{
		fProdComparator = new ProductNameComparator();
	}
	
	@Override
	public int compare(ReferenceData data1, ReferenceData data2)
	{
		return fProdComparator.compare(data1.getDocSetItem(), data2.getDocSetItem());
	}

}
