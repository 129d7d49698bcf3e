/* Stand-in for the workflow engine's template version bean: a row of VM_TEMPLATE_VERSION. */
package com.ai.comframe.config.bo;

import com.ai.appframe2.common.DataContainer;

public class BOVmTemplateVersionBean extends DataContainer {
	public BOVmTemplateVersionBean() {
		super("VM_TEMPLATE_VERSION", "TEMPLATE_VERSION_ID");
	}

	public String getTemplateTag() { return getAsString("TEMPLATE_TAG"); }
	public String getContent() { return getAsString("CONTENT"); }
	public String getContent1() { return getAsString("CONTENT1"); }
	public String getContent2() { return getAsString("CONTENT2"); }
	public String getContent3() { return getAsString("CONTENT3"); }
	public String getContent4() { return getAsString("CONTENT4"); }
	public String getContent5() { return getAsString("CONTENT5"); }
	public String getContent6() { return getAsString("CONTENT6"); }
	public String getContent7() { return getAsString("CONTENT7"); }
	public String getContent8() { return getAsString("CONTENT8"); }
	public String getContent9() { return getAsString("CONTENT9"); }
	public String getContent10() { return getAsString("CONTENT10"); }
	public String getContent11() { return getAsString("CONTENT11"); }
	public String getContent12() { return getAsString("CONTENT12"); }
	public String getContent13() { return getAsString("CONTENT13"); }
	public String getContent14() { return getAsString("CONTENT14"); }
	public String getContent15() { return getAsString("CONTENT15"); }
}
