/*
 * Runs the stepper's init step by calling stepInit on the shared StepperInitialization instance.
 */
package com.almevel.mcbuildpackage.stepper

class StepInitTask {
    fun run(){
        StepperInitialization.getInstance().stepInit()
    }
}
