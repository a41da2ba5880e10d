/*
 * Empty class; activityins points to it through the actorexpression join column.
 */
package com.af.entity;

public class t_actor {

}
