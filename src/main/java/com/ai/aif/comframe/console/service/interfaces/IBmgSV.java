package com.ai.aif.comframe.console.service.interfaces;

import com.ai.aif.comframe.console.bo.BOCsfRegisterByCodeInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceParamBean;

import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Description: [接口服务数据管理]
 */
public interface IBmgSV {

    /**
     * 新增直连服务
     * @param csfRegisterByCodeInfoBean
     * @throws Exception
     */
    void saveCsfRegisterByCodeInfo(BOCsfRegisterByCodeInfoBean csfRegisterByCodeInfoBean) throws Exception;
    /**
     * 批量新增直连服务参数
     * @param beanArray
     * @throws Exception
     */
    void saveBatchCsfSrvServiceParamBean(BOCsfSrvServiceParamBean[] beanArray) throws Exception;

    /**
     * 新增服务信息
     * @param csfSrvServiceInfoBean
     * @throws Exception
     */
    void saveCsfSrvServiceInfoBean(BOCsfSrvServiceInfoBean csfSrvServiceInfoBean) throws Exception;

    /**
     * 根据服务编码批量查询服务信息
     * @param idList
     * @return
     * @throws Exception
     */
    BOCsfSrvServiceInfoBean[] getServiceInfosByServiceCodes(List<String> idList)throws Exception;

    /**
     * 根据服务编码查询服务信息
     * @param serviceCode
     * @return
     * @throws Exception
     */
    BOCsfSrvServiceInfoBean[] getServiceInfoByCode(String serviceCode) throws Exception;

    /**
     * 根据服务编码查询服务参数
     * @param serviceCode
     * @return
     * @throws Exception
     */
    BOCsfSrvServiceParamBean[] getServiceParamByCode(String serviceCode) throws Exception;

    /**
     * 查询直连服务
     * @param serviceCode
     * @return
     * @throws Exception
     */
    BOCsfRegisterByCodeInfoBean[] getRegisterByCode(String serviceCode) throws Exception;

    /**
     * 域和空服务关联
     * @param domainCode 域编码
     * @param serviceCode 服务编码
     * @param serviceDesc 服务描述
     * @throws Exception
     */
    public void saveVoidDomainService(String domainCode,String serviceCode,String serviceDesc,String orgTag) throws Exception;

    /**
     * 域和服务关系
     * @param domainCode 域编码
     * @param serviceCode 服务编码
     * @param serviceDesc 服务描述
     * @param userPasswd 用户密码
     * @param serviceUrl 服务URL
     * @param reqMode 请求方式
     * @param orgId 企业ID
     * @return
     * @throws Exception
     */
    public Map saveDomainService(String domainCode,String serviceCode,String serviceDesc,String userPasswd,String serviceUrl,String reqMode,String orgId) throws Exception;

    /**
     * 删除空服务
     * @param serviceCode 服务编码
     * @return
     * @throws Exception
     */
    public Map delVoidDomainService(String serviceCode) throws Exception;

    /**
     * 面向csf请求的服务
     * @return
     * @throws Exception
     */
    public List<Map> getCsfSrvServiceInfo() throws Exception;

}
