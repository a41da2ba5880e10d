/*
 * Empty subclass of the memberless abstract t_servicerepair, adding no state.
 */
package com.af.entity;

public class t_telchangematter extends t_servicerepair {

}
