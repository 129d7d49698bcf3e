package com.jalnovia.bp.service.interfaces;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/** 租户、租户能力、业务标识、特征、自定义包、环境、申请与审批. */
public interface ITenantSV {
	/** 分页查询租户领用的能力. */
	Map getTenantAbility(Map input) throws Exception;

	/** 查询租户的特征列表. */
	Map getTenantCharList(Map input) throws Exception;

	/** 保存租户与能力、业务标识的关联. */
	Map saveTenantAbilityBiz(Map input) throws Exception;

	/** 按租户能力查询绑定的数据表. */
	Map getTenantAbilityBmnTable(Map input) throws Exception;

	/** 把业务标识的租户脚手架写入响应下载. */
	void downloadTenantScaffold(Map input, HttpServletResponse response) throws Exception;

	/** 分页查询属于租户且未被领用的能力. */
	Map getTenantUnusedAbilityList(Map input) throws Exception;

	/** 查询租户、能力、业务标识关联的扩展信息. */
	Map getTenantAbilityExtensionList(Map input) throws Exception;

	/** 将租户自定义扩展类打成租户的jar包. */
	Map uploadTenantCustomJar(Map input) throws Exception;

	/** 删除租户与能力的绑定. */
	Map deleteTenantAbility(Map input) throws Exception;

	/** 保存租户能力的数据表绑定. */
	Map tenantAbilityBindBmnTableNew(Map input) throws Exception;

	/** 分页查询租户能力的业务标识. */
	Map getTenantAbilityBizList(Map input) throws Exception;

	/** 修改业务标识的名称、简介. */
	Map updateBizIdentifier(Map input) throws Exception;

	/** 查询租户能力下业务标识编码的最大值. */
	Map getAutoBizCodeMax(Map input) throws Exception;

	/** 增删改查业务标识. */
	Map operateBizIdentifier(Map input) throws Exception;

	/** 创建或更新租户自定义特征及其值. */
	Map saveTenantCharSpec(Map input) throws Exception;

	/** 分页查询租户自定义特征及其值. */
	Map getTenantCharSpecWithValue(Map input) throws Exception;

	/** 删除租户自定义特征. */
	Map delTenantCharSpecById(Long tenantCharSpecId) throws Exception;

	/** 删除租户特征下的一个自定义值. */
	Map delTenantCharSpecValueById(Long tenantCharSpecId, Long tenantCharSpecValueId) throws Exception;

	/** 修改租户特征规格. */
	Map modTenantCharSpec(Map input) throws Exception;

	/** 修改租户特征规格的特征值. */
	Map modTenantCharSpecValue(Map input) throws Exception;

	/** 创建、删除、修改租户. */
	Map operateTenantInfos(Map input) throws Exception;

	/** 分页查询租户自定义包. */
	Map getTenantCustPackageList(Map input) throws Exception;

	/** 分页查询租户自定义包的部署日志. */
	Map getTenantCustPackageLog(Map input) throws Exception;

	/** 删除租户自定义包. */
	Map deleteTenantCustPackage(Map input) throws Exception;

	/** 查询所有环境类型. */
	Map getAllEnvSpecInfo() throws Exception;

	/** 分页查询环境类型. */
	Map getEnvSpecList(Map input) throws Exception;

	/** 分层级增删改查环境类型. */
	Map operateEnvSpec(Map input) throws Exception;

	/** 分页查询租户环境. */
	Map getTenantEnvList(Map input) throws Exception;

	/** 增删改租户环境. */
	Map operateTenantEnv(Map input) throws Exception;

	/** 按目录、名称或编码分页查询租户. */
	Map getTenantInfos(Map input) throws Exception;

	/** 解除租户与领用能力的绑定及相关信息. */
	Map releareTenantRelAbiInfo(Long tenantAbilityId) throws Exception;

	/** 列出能力对应的SDK包文件名(DATAS). */
	Map sdkDownload(long abilityId) throws Exception;

	/** 查询租户列表. */
	Map queryForTenant(Map input) throws Exception;

	/** 申请加入租户. */
	Map applyForTenant(Map input) throws Exception;

	/** 申请使用场景. */
	Map applyForScenario(Map input) throws Exception;

	/** 审批申请；结果带USER_ID时还需绑定或解绑用户与租户. */
	Map approveForBizObject(Map input) throws Exception;

	/** 查询所有租户. */
	Map getAllTenantInfos() throws Exception;

	/** 申请租户订阅场景. */
	Map applyForTenantSubscribeScenario(Map input) throws Exception;

	/** 创建或删除应用签名. */
	Map operateAppSign(Map input) throws Exception;

	/** 分页查询应用签名. */
	Map findAppSignList(Map input) throws Exception;
}
