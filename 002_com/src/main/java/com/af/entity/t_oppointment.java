/*
 * Empty subclass of t_serviceworkorder, inheriting only its processins many-to-one link.
 */
package com.af.entity;

public class t_oppointment extends t_serviceworkorder {

}
