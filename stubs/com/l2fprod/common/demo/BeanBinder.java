package com.l2fprod.common.demo;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;

/**
 * 
 * Stand-in for l2fprod's demo binder, which is not served: shows the rows of the given BeanInfo
 * with the bean's values and writes each edit back to the bean
 * 
 */
public class BeanBinder
{
	public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo info)
	{
		sheet.setBeanInfo(info);
		
		sheet.readFromObject(bean);
		
		sheet.addPropertySheetChangeListener(e -> ((Property) e.getSource()).writeToObject(bean));
	}
}
