/* Stand-in for the common static data value: a row of BS_STATIC_DATA. */
package com.ai.common.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

public interface IBOBsStaticDataValue extends DataContainerInterface {
	String getCodeType();

	String getCodeValue();

	String getCodeName();
}
