package com.jalnovia.bp.service.interfaces;

import java.util.Map;

/** 能力运行实例的热加载. */
public interface IHotLoadSV {
	/** 按实例名、状态分页查询能力运行服务器. */
	Map getAbilityOpServerList(Map input) throws Exception;

	/** 按实例名、进程名、状态分页查询能力运行服务器的进程. */
	Map getAbilityOpServerInfo(Map input) throws Exception;

	/** 查询进程可热加载的类编码. */
	Map getHotLoadClassCode(Map input) throws Exception;

	/** 对实例的进程执行热加载. */
	Map hotLoading(Map input) throws Exception;
}
