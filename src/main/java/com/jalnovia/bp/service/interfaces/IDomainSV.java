package com.jalnovia.bp.service.interfaces;

import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.Map;

/** 领域、领域微服务、扩展点与服务商品目录. */
public interface IDomainSV {
	/** 将BMG中在用的CSF服务导入为本地领域微服务. */
	Map importCsfServiceToBmg(List<Map> csfServices) throws Exception;

	/** 按名称、编码分页查询领域. */
	Map queryDomainByCondition(Map input) throws Exception;

	/** 按领域类ID查询领域类. */
	Map queryDomainClassById(Map input) throws Exception;

	/** 按operateType新增、修改领域及其领域类. */
	Map operateDomain(Map input) throws Exception;

	/** 删除领域. */
	Map deleteDomain(Map input) throws Exception;

	/** 按领域ID查询单个领域. */
	Map queryDomain(Map input) throws Exception;

	/** 按数据状态、编码查询所有领域. */
	Map queryAllDomain(Map input) throws Exception;

	/** 分页查询服务目录. */
	Map queryServiceCatalog(Map input) throws Exception;

	/** 新增或修改领域微服务及其扩展点，新增时按需发起上线审批. */
	Map operateService(Map input) throws Exception;

	/** 按名称、编码、状态分页查询领域微服务. */
	Map queryDomainServiceByCondition(Map input) throws Exception;

	/** 按ID查询领域微服务. */
	Map queryDomainServiceById(Map input) throws Exception;

	/** 新增领域微服务(BMG已保存后录入本地). */
	Map addDomainService(Map input) throws Exception;

	/** 按编码查询类接口的出入参. */
	Map queryClassInterfaceOutInt(Map input) throws Exception;

	/** 按微服务ID分页查询扩展点. */
	Map queryExtensionByServiceId(Map input) throws Exception;

	/** 删除领域微服务. */
	Map deleteDomainService(Map input) throws Exception;

	/** 新增或修改微服务扩展点. */
	Map operateExtension(Map input) throws Exception;

	/** 删除扩展点前的检查. */
	Map checkDeleteExtension(Map input) throws Exception;

	/** 校验扩展点枚举值编码是否重复. */
	Map checkEnumCode(Map input) throws Exception;

	/** 添加目录与领域微服务的关系. */
	Map addServiceCatalog(Map input) throws Exception;

	/** 校验领域编码是否重复. */
	Map checkDomainCode(Map input) throws Exception;

	/** 删除领域类前的检查. */
	Map checkDomainClass(Map input) throws Exception;

	/** 校验领域类编码是否重复. */
	Map checkDomainClassCode(Map input) throws Exception;

	/** 校验类接口编码是否重复. */
	Map checkClassInterfaceCode(Map input) throws Exception;

	/** 删除类接口前的检查. */
	Map checkClassInterface(Map input) throws Exception;

	/** 校验微服务编码是否重复. */
	Map checkDomainServiceCode(Map input) throws Exception;

	/** 校验类接口下是否绑定了领域微服务. */
	Map checkDomainServiceByInterfaceId(Map input) throws Exception;

	/** 校验扩展点编码是否重复. */
	Map checkExtensionCode(Map input) throws Exception;

	/** 校验微服务标签. */
	Map checkTags(Map input) throws Exception;

	/** 查询服务商品分类及其标签. */
	Map getServiceCatalogInfoAndTags(Map input) throws Exception;

	/** 查询服务商品分类. */
	Map getServiceCatalogInfo() throws Exception;

	/** 按分类、名称分页查询标签下的商品明细. */
	Map getTagInfo(Map input) throws Exception;

	/** 新增、删除、修改商品分类. */
	Map operateServiceCatalog(Map input) throws Exception;

	/** 删除目录下的服务. */
	Map delCatalogServices(Map input) throws Exception;

	/** 分页查询所有领域微服务. */
	Map findDomainServiceInfo(Map input) throws Exception;

	/** 按名称、编码分页查询领域微服务来源. */
	Map findDomainService(Map input) throws Exception;

	/** 查询能力绑定的领域微服务. */
	Map findDomainServiceCodeByAbilityId(Map input) throws Exception;

	/** 查询领域微服务的入参树. */
	JSONArray getDomainParamInfos(String serviceCode) throws Exception;

	/** 批量录入Excel中的微服务领域. */
	Map importDomainExcel(Map input) throws Exception;

	/** 按名称分页查询未关联的领域微服务. */
	Map listUnRelatedDomainService(Map input) throws Exception;

	/** 按领域编码查询领域. */
	Map findDomainByDomainCode(Map input) throws Exception;

	/** 删除虚拟领域的对应微服务. */
	Map delVoidDomainService(Map input) throws Exception;

	/** 按扩展点ID查询扩展点. */
	Map queryExtensionInfo(Map input) throws Exception;

	/** 按扩展点ID查询实现信息. */
	Map queryBizExtImplInfo(Map input) throws Exception;

	/** 维护领域微服务的入参. */
	Map modParameters(Map input) throws Exception;

	/** 查询领域微服务的入参. */
	Map queryParameters(Map input) throws Exception;

	/** 查询微服务对应的领域信息. */
	Map getDomainServiceToPo(Map input) throws Exception;

	/** 审批领域微服务(修改其状态). */
	Map changeDomainServiceStatus(Map input) throws Exception;
}
