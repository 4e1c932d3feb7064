/*
 * Empty base class for controllers; it declares no members.
 */
package com.elbetix.common.core.base;

public class BaseController {
}
