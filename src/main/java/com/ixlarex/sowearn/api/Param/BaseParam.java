/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package com.ixlarex.sowearn.api.Param;

public class BaseParam {
}
