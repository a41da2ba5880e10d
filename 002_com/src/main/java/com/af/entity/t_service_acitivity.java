/*
 * Abstract base with no members, extended by t_recall, t_servicesend and similar classes.
 */
package com.af.entity;

public abstract class t_service_acitivity {

}
