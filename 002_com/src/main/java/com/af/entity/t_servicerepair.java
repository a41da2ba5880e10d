/*
 * Abstract base with no members, extended by t_doorrepair, t_retail and similar classes.
 */
package com.af.entity;

public abstract class t_servicerepair{
	
}
