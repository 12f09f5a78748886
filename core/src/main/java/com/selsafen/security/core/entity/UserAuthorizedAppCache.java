/*
 * Adds a map from business function id to its function DTO on top of an authorized app.
 * DefaultAuthRepository caches these per user and hands out copies without the map.
 */
package com.selsafen.security.core.entity;

import com.selsafen.ums.modules.auth.dto.SimpleBisFunctionDTO;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 * @description 已授权应用-缓存
 *              <p>
 *              其ID用来存在内存,根据前端选择的应用ID来获取其下的角色以及功能ID，并缓存起来
 *              </p>
 * 
 */
public class UserAuthorizedAppCache extends UserAuthorizedApp implements Serializable {

	private static final long serialVersionUID = -5027173708380236579L;

	/**
	 * 业务功能ID与编码、名称的映射。
	 */
	private Map<Long, SimpleBisFunctionDTO> bisFunctionMap;

	/**
	 * Leaves the function map unset, so getBisFunctionMap returns null until the setter runs.
	 */
	public UserAuthorizedAppCache(Long id, String name, String code) {
		super(id, name, code);
	}

	public Map<Long, SimpleBisFunctionDTO> getBisFunctionMap() {
		return bisFunctionMap;
	}

	public void setBisFunctionMap(Map<Long, SimpleBisFunctionDTO> bisFunctionMap) {
		this.bisFunctionMap = bisFunctionMap;
	}

}
