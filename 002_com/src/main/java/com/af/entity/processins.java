/*
 * Empty class; t_serviceworkorder points to it through its f_processid join column.
 */
package com.af.entity;

public class processins {

	
	
}
