/*
 * Holds a one-to-many list of t_userfiles whose owning side is named f_userinfo_id.
 */
package com.af.entity.xichang;

import java.util.List;

import javax.persistence.OneToMany;

public class t_userinfo {
	
	@OneToMany(mappedBy = "f_userinfo_id")
	private List<t_userfiles> userfiles;
	
}
