package com.selsafen.security.core.repository;

public interface CacheStore {

	/**
	 * Shared cache name for data that does not belong to one user, such as request mappings.
	 */
	String DEFAULT_CACHE_NAME = "UMS_SECURITY_DEFAULT_CACHE_NAME";

	/**
	 * 根据缓存key获取数据
	 * 
	 * @param key  key
	 * @param type 数据类型
	 * @return 获取的数据
	 */
	<K, T> T get(K key, Class<T> type);

	/**
	 * 根据缓存key获取数据
	 * 
	 * @param name 缓存名称
	 * @param key  key
	 * @param type 数据类型
	 * @return 获取的数据
	 */
	<K, T> T get(String name, K key, Class<T> type);

	/**
	 * 根据key缓存数据
	 * 
	 * @param key   key
	 * @param value 值
	 */
	<K, V> void put(K key, V value);

	/**
	 * 缓存数据
	 *
	 * @param name
	 *            缓存名字
	 * @param key
	 * @param value
	 */
	<K, V> void put(String name, K key, V value);

}
