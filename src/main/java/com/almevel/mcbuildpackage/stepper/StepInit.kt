/*
 * Initialization step that calls stepInit on the shared StepperInitialization instance.
 */
package com.almevel.mcbuildpackage.stepper

/**
 * Initialization step
 */
internal fun stepInitSuspend() {
    StepperInitialization.getInstance().stepInit()
}
