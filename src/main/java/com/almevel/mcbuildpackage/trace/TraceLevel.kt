/*
 * Severity levels from VERBOSE to ERROR, matching the level labels that Trace writes.
 */
package com.almevel.mcbuildpackage.trace

internal enum class TraceLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
