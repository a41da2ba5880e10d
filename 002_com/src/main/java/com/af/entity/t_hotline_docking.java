/*
 * Empty class with no fields, methods or persistence annotations.
 */
package com.af.entity;

public class t_hotline_docking {
	
}
