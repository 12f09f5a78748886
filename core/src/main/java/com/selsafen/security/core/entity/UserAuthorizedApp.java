/*
 * Immutable, serializable record of one app a user is authorized for. The constructor sets its ID,
 * name and code, and no shown method changes them afterwards.
 */
package com.selsafen.security.core.entity;

import java.io.Serializable;

/**
 * 
 * @description 用户已授权应用
 * 
 */
public class UserAuthorizedApp implements Serializable {

	private static final long serialVersionUID = 2381520375541873645L;

	private Long id;
	private String name;
	private String code;

	public UserAuthorizedApp(Long id, String name, String code) {
		this.id = id;
		this.name = name;
		this.code = code;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

}
