/*
 * Empty subclass of the memberless abstract t_service_acitivity, adding no state.
 */
package com.af.entity;

public class t_notwork extends t_service_acitivity {

}
