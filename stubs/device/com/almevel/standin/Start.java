/*
 * Stand-in for Android starting the app as its user does, the host's part and no more: installs
 * the AFW add-on (device owner), lays the package stubs/package (or -Dpackage.folder) where the
 * wizard reads it, starts MainActivity and lets the wizard run, answering as the user, MediaContact
 * and the system would: activities started for a result answer RESULT_OK (the app paused
 * meanwhile), a launched companion app sends ACTION_LAUNCHED, started services run. Once step 16
 * (clear) is selected it prints each step and saves target/start-screen.png. README.md: "Start".
 */
package com.almevel.standin;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.almevel.mcbuildpackage.R;
import com.almevel.mcbuildpackage.stepper.*;

import moe.feng.common.stepperview.VerticalStepperItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    private static final int SLICE_MS = 50, TIMEOUT_MS = 60_000;
    private Application app;
    private ActivityController<MainActivity> controller;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.installAfwAddon(app);
        layPackage(new File(StepperInitialization.instance().getMCopyPackagePath()));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int ms = 0; ms < TIMEOUT_MS && selected(activity) != StepperFragment.STEPS_ID_CLEAR; ms += SLICE_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE_MS)); // the app's clock
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // A service started in another package is taken off the queue and never run, where
                // Android would start it in that package.
                if (intent.getComponent().getPackageName().equals(app.getPackageName())) { // not a bind
                    Class<?> service = Class.forName(intent.getComponent().getClassName());
                    // Each start intent builds and creates a fresh service, always with start id
                    // 1, and never destroys it, whereas Android keeps one running instance, calls
                    // onCreate only once and gives each start a new id.
                    Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
                }
            }
            // Every started activity is taken off the queue, but only the two companion screens
            // get an answer; any other one never runs, where Android would start it.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                if (name.equals(MediaContact.CLIENT_TABS_ACTIVITY)) {
                    Device.standIn(app, MediaContact.PACKAGE, MediaContact.class).sendLaunched();
                } else if (name.equals(Media4Display.MAIN_ACTIVITY)) {
                    Device.standIn(app, Media4Display.PACKAGE, Media4Display.class).sendLaunched();
                }
            }
            answerForResult(activity);
            Thread.sleep(SLICE_MS);
        }
        print(activity);
        saveScreen(activity, new File("target/start-screen.png"));
        assertEquals("selected step", StepperFragment.STEPS_ID_CLEAR, selected(activity));
    }

    /** The user copies the package folder onto the device. */
    private static void layPackage(File dest) throws IOException {
        dest.mkdirs();
        String folder = System.getProperty("package.folder", "");
        if (folder.isEmpty()) {
            Files.copy(Paths.get("stubs/package/McBuildPackage.ini"), dest.toPath().resolve("McBuildPackage.ini"));
            ApkFiles.write(new File(dest, "addon.apk"), ManufacturerAddon.PACKAGE, Device.ADDON_VERSION_CODE);
            ApkFiles.write(new File(dest, "mediacontact.apk"), MediaContact.PACKAGE, 1);
        } else {
            File[] files = new File(folder).listFiles(File::isFile);
            assertNotNull("no package folder " + folder, files);
            for (File file : files) {
                Files.copy(file.toPath(), dest.toPath().resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        System.out.println("package " + (folder.isEmpty() ? "stubs/package" : folder) + " laid in " + dest + ": " + new TreeSet<>(Arrays.asList(dest.list())));
    }

    /** The activity started for a result comes to the front and answers; then the app resumes. */
    private void answerForResult(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
        if (next != null && next.requestCode < 0) {
            shadow.getNextStartedActivityForResult(); // a plain startActivity
        } else if (next != null) {
            controller.pause().stop();
            if (MediaContact.answer(activity, Activity.RESULT_OK, null) == null) {
                grant(shadow.getNextStartedActivityForResult().intent);
                // The result reaches the app while it is stopped, before restart, whereas Android
                // delivers onActivityResult after onStart, just before onResume.
                shadow.receiveResult(next.intent, Activity.RESULT_OK, null);
            }
            controller.restart().resume();
        }
    }

    /** A system screen: the user grants what it asks (the battery one with no add-on to do it). */
    private void grant(Intent intent) {
        if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(intent.getAction())) {
            shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(intent.getData().getSchemeSpecificPart(), true);
        }
    }

    private static VerticalStepperItemView step(Activity activity, int i) {
        return activity.findViewById(StepperFragment.Companion.getSTEPS_ID().get(i));
    }

    private static int selected(Activity activity) {
        for (int i = 0; i <= StepperFragment.STEPS_ID_CLEAR; i++) {
            if (step(activity, i).getState() == VerticalStepperItemView.STATE_SELECTED) return i;
        }
        return -1;
    }

    /** One line a step: number, state, title, error and the texts shown in it ([a button]). */
    private static void print(Activity activity) {
        for (int i = 0; i <= StepperFragment.STEPS_ID_CLEAR; i++) {
            VerticalStepperItemView step = step(activity, i);
            int state = step.getState();
            String name = state == VerticalStepperItemView.STATE_SELECTED ? "selected"
                    : state != VerticalStepperItemView.STATE_DONE ? "waiting" : step.isActivated() ? "done" : "skipped";
            StringBuilder line = new StringBuilder(String.format("step %2d  %-8s  %s", i, name, step.getTitle()));
            String error = step.getErrorText() == null ? "" : step.getErrorText().toString();
            if (!error.isEmpty()) line.append("  | error: ").append(error);
            List<String> texts = new ArrayList<>();
            texts(step, texts);
            for (String text : texts) {
                if (!text.equals((i + 1) + ". " + step.getTitle()) && !text.equals(error)) line.append("  | ").append(text);
            }
            System.out.println(line);
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String text = ((TextView) view).getText().toString();
            texts.add(view instanceof Button ? "[" + text + "]" : text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the window at the phone's width, tall enough for the whole scroll content. */
    private void saveScreen(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        ViewGroup scroll = activity.findViewById(R.id.scrollView);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        for (int pass = 0; pass < 2; pass++) { // then tall enough for the whole scroll content
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            height += Math.max(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        }
        scroll.scrollTo(0, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + width + "x" + height + " saved as " + png.getAbsolutePath());
    }
}
