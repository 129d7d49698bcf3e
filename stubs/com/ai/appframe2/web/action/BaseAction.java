/* Stand-in for the application framework's base class of HTTP actions. */
package com.ai.appframe2.web.action;

public class BaseAction {
}
