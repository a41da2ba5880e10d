/*
 * Empty subclass of t_serviceworkorder, inheriting only its processins many-to-one link.
 */
package com.af.entity;

public class t_consult extends t_serviceworkorder {

}
