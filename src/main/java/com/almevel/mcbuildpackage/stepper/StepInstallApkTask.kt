/*
 * Asks the shared StepperInitialization instance to install packages each time run is called.
 */
package com.almevel.mcbuildpackage.stepper

class StepInstallApkTask {
    fun run() {
        StepperInitialization.getInstance().installPackages()
    }
}
