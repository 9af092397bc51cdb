/*
 * Installation step that calls installPackages on the shared StepperInitialization instance.
 */
package com.almevel.mcbuildpackage.stepper

/**
 * Package installation step
 */
internal fun stepInstallApkSuspend() {
    StepperInitialization.getInstance().installPackages()
}
