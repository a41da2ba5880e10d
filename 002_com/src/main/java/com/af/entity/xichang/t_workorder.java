/*
 * Empty class in the xichang package with no fields or methods.
 */
package com.af.entity.xichang;

public class t_workorder {
	
}
