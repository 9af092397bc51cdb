/*
 * Launches MainActivity to the created and started state and checks that the stepper screen is
 * laid out. The drawer must exist, the stepper binding must find its views, the 17 step views must
 * carry indices 0 to 16 in STEPS_ID order, and only step 0 may be selected at start.
 */
package com.almevel.mcbuildpackage.stepper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.almevel.mcbuildpackage.R;
import com.almevel.mcbuildpackage.databinding.FragmentStepperBinding;

import moe.feng.common.stepperview.VerticalStepperItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StepperScreenTest {

    @Test
    public void stepperScreenOpensWithStepZeroSelected() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        // bind throws when the layout lacks one of the views it binds
        FragmentStepperBinding.bind(activity.findViewById(R.id.scrollView));
        // Stays -1 when no step is selected. When several are selected the last one wins, so a
        // result of 0 also rules out any other selected step.
        int selected = -1;
        for (int i = 0; i < StepperFragment.Companion.getSTEPS_ID().size(); i++) {
            VerticalStepperItemView stepper = activity.findViewById(StepperFragment.Companion.getSTEPS_ID().get(i));
            // Each view's index must match its position in STEPS_ID.
            assertEquals(i, stepper.getIndex());
            if (stepper.getState() == VerticalStepperItemView.STATE_SELECTED) {
                selected = i;
            }
        }
        assertEquals(17, StepperFragment.Companion.getSTEPS_ID().size());
        assertEquals(0, selected);
    }
}
