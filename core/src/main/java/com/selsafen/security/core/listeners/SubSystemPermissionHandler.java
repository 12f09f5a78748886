/*
 * Builds, for the configured client system, a per-app table that maps request patterns to the
 * business function ids guarding them, and saves it through AuthRepository. init fetches the
 * permission DTO from AuthProvider, and buildAppRequestMapping walks each related app.
 * buildSysFunctionMapping inverts the business-to-system function links, and buildRequestMapping
 * turns each system function into an Ant path matcher. Each successful run replaces the whole
 * stored table; a missing system id or a null DTO leaves the previous table untouched.
 */
package com.selsafen.security.core.listeners;

import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.spi.AuthProvider;
import com.selsafen.ums.modules.auth.dto.SimpleAppDTO;
import com.selsafen.ums.modules.auth.dto.SimpleBisFunctionDTO;
import com.selsafen.ums.modules.auth.dto.SimpleSysFunctionDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemPermissionDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * @description 获取子系统权限处理handler
 */
@Component
public class SubSystemPermissionHandler {

	private static final Logger log = LoggerFactory.getLogger(SubSystemPermissionHandler.class);

	@Autowired
	private AuthProvider authProvider;

	@Autowired
	private AuthConfig authConfig;

	@Autowired
	private AuthRepository authRepository;

	public void init() {
		String systemId = authConfig.getClientSystemId();
		log.info("子系统ID为：" + systemId);
		if (StringUtils.isEmpty(systemId)) {
			log.error("子系统ID(ums.auth.client-system-id)未配置，无法获取权限！");
			return;
		}

		// Provider exceptions are not caught here; the scheduled caller in
		// ApplicationContextListener logs them, and the old table stays in place.
		SubSystemPermissionDTO permission = authProvider.getSubSystemPermissions(systemId);
		if (null != permission) {
			Map<Long, Map<RequestMatcher, Collection<ConfigAttribute>>> appRequestMappings = buildAppRequestMapping(permission);
			authRepository.saveAppRequestMappings(appRequestMappings);
		} else {
			log.warn("子系统权限数据为空！");
		}
	}

	/**
	 * @description 构建应用请求映射
	 *
	 * @param permission
	 * @return
	 */
	private Map<Long, Map<RequestMatcher, Collection<ConfigAttribute>>> buildAppRequestMapping(
			SubSystemPermissionDTO permission) {
		Map<Long, Map<RequestMatcher, Collection<ConfigAttribute>>> appRequestMapping = new LinkedHashMap<>();
		if (!CollectionUtils.isEmpty(permission.getRelateApps())) {
			permission.getRelateApps().forEach(app -> {
				Map<Long, SimpleSysFunctionDTO> sysFunctionMap = new HashMap<>();
				Map<Long, Collection<ConfigAttribute>> sysFunctionMapping = buildSysFunctionMapping(app, sysFunctionMap);
				Map<RequestMatcher, Collection<ConfigAttribute>> requestMapping = buildRequestMapping(sysFunctionMapping,
						sysFunctionMap);
				// Every related app gets a key, even one with no system functions, so its lookup
				// yields an empty map rather than null. A repeated app id replaces the earlier
				// entry.
				if (CollectionUtils.isEmpty(sysFunctionMapping)) {
					requestMapping = new LinkedHashMap<>(0);
				}
				appRequestMapping.put(app.getId(), requestMapping);
			});
		}

		return appRequestMapping;
	}

	/**
	 * @description 构建系统功能映射
	 *              <p>
	 *              说明：找出每个系统功能对应的业务功能ID
	 *              </p>
	 *
	 * @param app
	 * @param sysFunctionMap
	 *            返回：系统功能id与系统功能对象的映射
	 * @return 系统功能ID与业务功能ID的映射
	 */
	private Map<Long, Collection<ConfigAttribute>> buildSysFunctionMapping(SimpleAppDTO app,
			Map<Long, SimpleSysFunctionDTO> sysFunctionMap) {
		Map<Long, Collection<ConfigAttribute>> sysFunctionMapping = new LinkedHashMap<>();
		if (!CollectionUtils.isEmpty(app.getBisFunctions())) {
			// Inverts the links. Business functions 7 (system 1, 2) and 8 (system 2) give {1: [7],
			// 2: [7, 8]}, with each id wrapped as a SecurityConfig attribute.
			app.getBisFunctions().forEach(bisFunc -> {
				ConfigAttribute configAttribute = new SecurityConfig(bisFunc.getId().toString());
				if (!CollectionUtils.isEmpty(bisFunc.getSysFunctions())) {
					bisFunc.getSysFunctions().forEach(sysFunc -> {
						// Also records each system function DTO by id for buildRequestMapping; a
						// repeated id keeps the last DTO seen.
						sysFunctionMap.put(sysFunc.getId(), sysFunc);
						if (!sysFunctionMapping.containsKey(sysFunc.getId())) {
							sysFunctionMapping.put(sysFunc.getId(), new ArrayList<>());
						}
						sysFunctionMapping.get(sysFunc.getId()).add(configAttribute);
					});
				}
			});
		}
		return sysFunctionMapping;
	}

	/**
	 * @description 构建请求映射
	 *              <p>
	 *              说明：在同一个应用上下文内，处理系统功能理应是唯一的
	 *              </p>
	 *
	 * @param sysFunctionMapping
	 * @param sysFunctionMap
	 * @return
	 */
	private Map<RequestMatcher, Collection<ConfigAttribute>> buildRequestMapping(
			Map<Long, Collection<ConfigAttribute>> sysFunctionMapping, Map<Long, SimpleSysFunctionDTO> sysFunctionMap) {
		Map<RequestMatcher, Collection<ConfigAttribute>> requestMapping = new LinkedHashMap<>();
		sysFunctionMapping.forEach((sysFuncId, attrs) -> {
			// 系统功能
			SimpleSysFunctionDTO sysFunc = sysFunctionMap.get(sysFuncId);
			// sysFunctionMap is filled in the same loop that adds the mapping keys, so this lookup
			// always finds a DTO.
			RequestMatcher matcher = getRequestMatcher(sysFunc);
			if (null != matcher) {
				// Functions without a usable matcher are dropped, so their URLs get no entry. A
				// second function with the same pattern and method replaces the first one's
				// attributes, because AntPathRequestMatcher compares by pattern, method and case
				// flag.
				requestMapping.put(matcher, attrs);
			}
		});

		return requestMapping;
	}

	/**
	 * @description 获取请求匹配器
	 *
	 * @param sysFunc
	 * @return
	 */
	private RequestMatcher getRequestMatcher(SimpleSysFunctionDTO sysFunc) {
		if (StringUtils.isEmpty(sysFunc.getHttpMethod())) {
			log.warn("ID为" + sysFunc.getId() + "的系统功能httpMethod为空");
			return null;
		}

		if (StringUtils.isEmpty(sysFunc.getUri())) {
			log.warn("ID为" + sysFunc.getId() + "的系统功能uri为空");
			return null;
		}

		try {
			// The method is upper-cased to match HTTP method names, and the true flag makes path
			// matching case-sensitive. An unknown method name makes the constructor throw, and the
			// catch turns that into a skipped function.
			return new AntPathRequestMatcher(sysFunc.getUri(), sysFunc.getHttpMethod().toUpperCase(), true);
		} catch (Exception e) {
			log.warn("创建请求匹配器失败，系统功能ID为" + sysFunc.getId(), e);
			return null;
		}
	}

}
