/*
 * Declares three permission outcome constants: GRANT, UNGRANT and NEVER.
 */
package com.synemex.enums;

public enum PermissionResult {
    GRANT,
    UNGRANT,
    NEVER
}
