package com.jalnovia.bp.components.collectmgr.service.interfaces;

import java.util.Map;

/** 采集. */
public interface IBPCollectSV {
	/** 从FTP_CODE所指FTP上的FTP_FILES文件采集领域. */
	Map domainCollcet(Map input) throws Exception;
}
