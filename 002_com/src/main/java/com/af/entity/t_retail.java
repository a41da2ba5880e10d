/*
 * Empty subclass of the memberless abstract t_servicerepair, adding no state.
 */
package com.af.entity;

public class t_retail extends t_servicerepair {

}
