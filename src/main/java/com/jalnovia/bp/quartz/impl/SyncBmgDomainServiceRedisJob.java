/*
 * Mirrors the in-use domain services of BP_DOMAIN_SERVICE into Redis. execute reads every STATUS U
 * row with a code and builds the prefixed keys with their descriptions. It then deletes each Redis
 * key under the prefix that no longer has a row, and writes all current keys. jedis() builds the
 * connection from redis.properties, with the redis.host and redis.port system properties taking
 * precedence. Each run rebuilds the whole key set, so a service that leaves status U loses its key
 * on the next run.
 */
package com.jalnovia.bp.quartz.impl;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import redis.clients.jedis.Jedis;

/**
 * Writes each domain service in use (BP_DOMAIN_SERVICE STATUS U) into Redis as KEY_PREFIX + code ->
 * description and drops the keys of the others. Host and port: redis.properties, the system
 * properties redis.host / redis.port win.
 */
public class SyncBmgDomainServiceRedisJob implements Job {
	public static final String KEY_PREFIX = "BP_DOMAIN_SERVICE:";

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try (Jedis jedis = jedis()) {
			Map<String, String> values = new HashMap<String, String>();
			for (DataContainer row : DataStore.query("select SERVICE_CODE, DESCRIPTION from BP_DOMAIN_SERVICE where STATUS = 'U' and SERVICE_CODE is not null", null, -1, -1)) {
				// A null description is stored as an empty string, so every in-use code still gets
				// a key.
				values.put(KEY_PREFIX + row.getAsString("SERVICE_CODE"), row.get("DESCRIPTION") == null ? "" : row.getAsString("DESCRIPTION"));
			}
			// The KEYS pattern covers only this prefix, so keys under other prefixes are never
			// deleted.
			for (String key : jedis.keys(KEY_PREFIX + "*")) {
				if (!values.containsKey(key)) {
					jedis.del(key);
				}
			}
			for (Map.Entry<String, String> e : values.entrySet()) {
				jedis.set(e.getKey(), e.getValue());
			}
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
	}

	public static Jedis jedis() throws Exception {
		Properties props = new Properties();
		try (InputStream in = SyncBmgDomainServiceRedisJob.class.getResourceAsStream("/redis.properties")) {
			if (in != null) {
				props.load(in);
			}
		}
		return new Jedis(System.getProperty("redis.host", props.getProperty("redis.host", "127.0.0.1")),
				Integer.parseInt(System.getProperty("redis.port", props.getProperty("redis.port", "6379"))));
	}
}
