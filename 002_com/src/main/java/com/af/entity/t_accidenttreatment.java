/*
 * Empty subclass of t_servicerepair that declares no fields or methods.
 */
package com.af.entity;

public class t_accidenttreatment extends t_servicerepair {

}
