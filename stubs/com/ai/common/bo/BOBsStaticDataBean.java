/* Stand-in for the common static data bean over BS_STATIC_DATA. */
package com.ai.common.bo;

import com.ai.appframe2.common.DataContainer;
import com.ai.common.ivalues.IBOBsStaticDataValue;

public class BOBsStaticDataBean extends DataContainer implements IBOBsStaticDataValue {
	public BOBsStaticDataBean() {
		super("BS_STATIC_DATA", "CODE_TYPE", "CODE_VALUE");
	}

	public String getCodeType() { return getAsString("CODE_TYPE"); }
	public String getCodeValue() { return getAsString("CODE_VALUE"); }
	public String getCodeName() { return getAsString("CODE_NAME"); }
}
