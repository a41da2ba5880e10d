/*
 * Holds two many-to-one links: an actor through column actorexpression, and a previous activityins
 * through previd.
 */
package com.af.entity;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

public class activityins {

	//外键t_actor id 当前操作任务的相关信息
	@ManyToOne
    @JoinColumn(name="actorexpression")
    public t_actor actor;
	
	//外键activityins id 当前流程中上一步
	@ManyToOne
    @JoinColumn(name="previd")
    public activityins foreactivityinstance;
	
	
	
}
