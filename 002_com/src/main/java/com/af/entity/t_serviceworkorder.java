/*
 * Abstract base whose subclasses share one many-to-one processins link stored in f_processid.
 */
package com.af.entity;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

public abstract class t_serviceworkorder {
	
	@ManyToOne
    @JoinColumn(name="f_processid")
    public processins processins;
}
