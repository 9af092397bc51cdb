/*
 * Binds the views of the fragment_stepper layout to typed fields, so callers can reach them
 * without their own findViewById calls. The two inflate overloads build the tree from
 * R.layout.fragment_stepper and hand its root to bind. bind can also be called directly on a tree
 * that already exists. bind looks up each required view by id and then calls the private
 * constructor. The result is either a binding with every field filled or a NullPointerException
 * that names the first id it could not find. The root exposed by getRoot and the scrollView field
 * are one NestedScrollView.
 */
package com.almevel.mcbuildpackage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.almevel.mcbuildpackage.R;

import moe.feng.common.stepperview.VerticalStepperItemView;

public final class FragmentStepperBinding implements ViewBinding {
  /**
   * Same object as scrollView; it stays private and is exposed through getRoot, which the
   * ViewBinding interface requires.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * First of 18 Button fields, listed in text order of their id names rather than screen order.
   * Each field is final and set once in the constructor, so binding a different tree needs a new
   * call to bind.
   */
  @NonNull
  public final Button buttonAddonAdmin;

  @NonNull
  public final Button buttonAddonInstall;

  @NonNull
  public final Button buttonAddonLicence;

  @NonNull
  public final Button buttonAddonWisemo;

  @NonNull
  public final Button buttonAdminPermission;

  @NonNull
  public final Button buttonApkInstall;

  @NonNull
  public final Button buttonApkSkip;

  @NonNull
  public final Button buttonClear;

  @NonNull
  public final Button buttonDataAccess;

  @NonNull
  public final Button buttonDoze;

  @NonNull
  public final Button buttonExternalStorage;

  @NonNull
  public final Button buttonLaunchMediacontact;

  @NonNull
  public final Button buttonNotificationAccess;

  @NonNull
  public final Button buttonNotificationAccessSkip;

  @NonNull
  public final Button buttonOverlayPermission;

  @NonNull
  public final Button buttonPermission;

  @NonNull
  public final Button buttonRuntimePermissions;

  @NonNull
  public final Button buttonSettings;

  /**
   * First of 9 ProgressBar fields. Their names echo the button names, but nothing in this class
   * links a bar to a button; any such pairing is made by the code that reads the binding.
   */
  @NonNull
  public final ProgressBar progressBarDataAccess;

  @NonNull
  public final ProgressBar progressBarDoze;

  @NonNull
  public final ProgressBar progressBarInitialization;

  @NonNull
  public final ProgressBar progressBarInstallApk;

  @NonNull
  public final ProgressBar progressBarNotificationAccess;

  @NonNull
  public final ProgressBar progressBarOverlayPermission;

  @NonNull
  public final ProgressBar progressBarPermission;

  @NonNull
  public final ProgressBar progressBarRuntimePermissions;

  @NonNull
  public final ProgressBar progressBarSettings;

  /**
   * Not found by id: bind casts the root itself, so scrollView and getRoot() are the same
   * NestedScrollView, and a change made through one shows through the other.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * First of 17 VerticalStepperItemView fields from the moe.feng stepperview library. The digit in
   * each name comes from the id, but the fields are sorted as text, so stepper10 to stepper16 sit
   * between stepper0 and stepper1; declaration order is not step order.
   */
  @NonNull
  public final VerticalStepperItemView stepper0Permission;

  @NonNull
  public final VerticalStepperItemView stepper10RuntimePermissions;

  @NonNull
  public final VerticalStepperItemView stepper11OverlayPermission;

  @NonNull
  public final VerticalStepperItemView stepper12AdminPermission;

  @NonNull
  public final VerticalStepperItemView stepper13ExternalStorage;

  @NonNull
  public final VerticalStepperItemView stepper14NotificationAccess;

  @NonNull
  public final VerticalStepperItemView stepper15LaunchMc;

  @NonNull
  public final VerticalStepperItemView stepper16Clear;

  @NonNull
  public final VerticalStepperItemView stepper1Initialization;

  @NonNull
  public final VerticalStepperItemView stepper2AddonInstall;

  @NonNull
  public final VerticalStepperItemView stepper3AddonAdministration;

  @NonNull
  public final VerticalStepperItemView stepper4AddonLicence;

  @NonNull
  public final VerticalStepperItemView stepper5InstallApk;

  @NonNull
  public final VerticalStepperItemView stepper6Wisemo;

  @NonNull
  public final VerticalStepperItemView stepper7Settings;

  @NonNull
  public final VerticalStepperItemView stepper8Doze;

  @NonNull
  public final VerticalStepperItemView stepper9DataAccess;

  /**
   * First of 17 TextView fields. Like the other groups, they are filled only after bind has found
   * a non-null view for each one.
   */
  @NonNull
  public final TextView textViewAddonAdmin;

  @NonNull
  public final TextView textViewAddonInstall;

  @NonNull
  public final TextView textViewAddonLicence;

  @NonNull
  public final TextView textViewAddonWisemo;

  @NonNull
  public final TextView textViewAdminPermission;

  @NonNull
  public final TextView textViewClear;

  @NonNull
  public final TextView textViewDataAccess;

  @NonNull
  public final TextView textViewDoze;

  @NonNull
  public final TextView textViewExternalStorage;

  @NonNull
  public final TextView textViewInitializationProgress;

  @NonNull
  public final TextView textViewInstallApkDescription;

  @NonNull
  public final TextView textViewLaunchMediacontact;

  @NonNull
  public final TextView textViewNotificationAccess;

  @NonNull
  public final TextView textViewOverlayPermission;

  @NonNull
  public final TextView textViewPermission;

  @NonNull
  public final TextView textViewRuntimePermissions;

  @NonNull
  public final TextView textViewSettings;

  private FragmentStepperBinding(@NonNull NestedScrollView rootView,
      @NonNull Button buttonAddonAdmin, @NonNull Button buttonAddonInstall,
      @NonNull Button buttonAddonLicence, @NonNull Button buttonAddonWisemo,
      @NonNull Button buttonAdminPermission, @NonNull Button buttonApkInstall,
      @NonNull Button buttonApkSkip, @NonNull Button buttonClear, @NonNull Button buttonDataAccess,
      @NonNull Button buttonDoze, @NonNull Button buttonExternalStorage,
      @NonNull Button buttonLaunchMediacontact, @NonNull Button buttonNotificationAccess,
      @NonNull Button buttonNotificationAccessSkip, @NonNull Button buttonOverlayPermission,
      @NonNull Button buttonPermission, @NonNull Button buttonRuntimePermissions,
      @NonNull Button buttonSettings, @NonNull ProgressBar progressBarDataAccess,
      @NonNull ProgressBar progressBarDoze, @NonNull ProgressBar progressBarInitialization,
      @NonNull ProgressBar progressBarInstallApk,
      @NonNull ProgressBar progressBarNotificationAccess,
      @NonNull ProgressBar progressBarOverlayPermission, @NonNull ProgressBar progressBarPermission,
      @NonNull ProgressBar progressBarRuntimePermissions,
      @NonNull ProgressBar progressBarSettings, @NonNull NestedScrollView scrollView,
      @NonNull VerticalStepperItemView stepper0Permission,
      @NonNull VerticalStepperItemView stepper10RuntimePermissions,
      @NonNull VerticalStepperItemView stepper11OverlayPermission,
      @NonNull VerticalStepperItemView stepper12AdminPermission,
      @NonNull VerticalStepperItemView stepper13ExternalStorage,
      @NonNull VerticalStepperItemView stepper14NotificationAccess,
      @NonNull VerticalStepperItemView stepper15LaunchMc,
      @NonNull VerticalStepperItemView stepper16Clear,
      @NonNull VerticalStepperItemView stepper1Initialization,
      @NonNull VerticalStepperItemView stepper2AddonInstall,
      @NonNull VerticalStepperItemView stepper3AddonAdministration,
      @NonNull VerticalStepperItemView stepper4AddonLicence,
      @NonNull VerticalStepperItemView stepper5InstallApk,
      @NonNull VerticalStepperItemView stepper6Wisemo,
      @NonNull VerticalStepperItemView stepper7Settings,
      @NonNull VerticalStepperItemView stepper8Doze,
      @NonNull VerticalStepperItemView stepper9DataAccess, @NonNull TextView textViewAddonAdmin,
      @NonNull TextView textViewAddonInstall, @NonNull TextView textViewAddonLicence,
      @NonNull TextView textViewAddonWisemo, @NonNull TextView textViewAdminPermission,
      @NonNull TextView textViewClear, @NonNull TextView textViewDataAccess,
      @NonNull TextView textViewDoze, @NonNull TextView textViewExternalStorage,
      @NonNull TextView textViewInitializationProgress,
      @NonNull TextView textViewInstallApkDescription,
      @NonNull TextView textViewLaunchMediacontact, @NonNull TextView textViewNotificationAccess,
      @NonNull TextView textViewOverlayPermission, @NonNull TextView textViewPermission,
      @NonNull TextView textViewRuntimePermissions, @NonNull TextView textViewSettings) {
    // bind passes the same object for rootView and scrollView, which keeps getRoot and the
    // scrollView field pointing at one view.
    this.rootView = rootView;
    this.buttonAddonAdmin = buttonAddonAdmin;
    this.buttonAddonInstall = buttonAddonInstall;
    this.buttonAddonLicence = buttonAddonLicence;
    this.buttonAddonWisemo = buttonAddonWisemo;
    this.buttonAdminPermission = buttonAdminPermission;
    this.buttonApkInstall = buttonApkInstall;
    this.buttonApkSkip = buttonApkSkip;
    this.buttonClear = buttonClear;
    this.buttonDataAccess = buttonDataAccess;
    this.buttonDoze = buttonDoze;
    this.buttonExternalStorage = buttonExternalStorage;
    this.buttonLaunchMediacontact = buttonLaunchMediacontact;
    this.buttonNotificationAccess = buttonNotificationAccess;
    this.buttonNotificationAccessSkip = buttonNotificationAccessSkip;
    this.buttonOverlayPermission = buttonOverlayPermission;
    this.buttonPermission = buttonPermission;
    this.buttonRuntimePermissions = buttonRuntimePermissions;
    this.buttonSettings = buttonSettings;
    this.progressBarDataAccess = progressBarDataAccess;
    this.progressBarDoze = progressBarDoze;
    this.progressBarInitialization = progressBarInitialization;
    this.progressBarInstallApk = progressBarInstallApk;
    this.progressBarNotificationAccess = progressBarNotificationAccess;
    this.progressBarOverlayPermission = progressBarOverlayPermission;
    this.progressBarPermission = progressBarPermission;
    this.progressBarRuntimePermissions = progressBarRuntimePermissions;
    this.progressBarSettings = progressBarSettings;
    this.scrollView = scrollView;
    this.stepper0Permission = stepper0Permission;
    this.stepper10RuntimePermissions = stepper10RuntimePermissions;
    this.stepper11OverlayPermission = stepper11OverlayPermission;
    this.stepper12AdminPermission = stepper12AdminPermission;
    this.stepper13ExternalStorage = stepper13ExternalStorage;
    this.stepper14NotificationAccess = stepper14NotificationAccess;
    this.stepper15LaunchMc = stepper15LaunchMc;
    this.stepper16Clear = stepper16Clear;
    this.stepper1Initialization = stepper1Initialization;
    this.stepper2AddonInstall = stepper2AddonInstall;
    this.stepper3AddonAdministration = stepper3AddonAdministration;
    this.stepper4AddonLicence = stepper4AddonLicence;
    this.stepper5InstallApk = stepper5InstallApk;
    this.stepper6Wisemo = stepper6Wisemo;
    this.stepper7Settings = stepper7Settings;
    this.stepper8Doze = stepper8Doze;
    this.stepper9DataAccess = stepper9DataAccess;
    this.textViewAddonAdmin = textViewAddonAdmin;
    this.textViewAddonInstall = textViewAddonInstall;
    this.textViewAddonLicence = textViewAddonLicence;
    this.textViewAddonWisemo = textViewAddonWisemo;
    this.textViewAdminPermission = textViewAdminPermission;
    this.textViewClear = textViewClear;
    this.textViewDataAccess = textViewDataAccess;
    this.textViewDoze = textViewDoze;
    this.textViewExternalStorage = textViewExternalStorage;
    this.textViewInitializationProgress = textViewInitializationProgress;
    this.textViewInstallApkDescription = textViewInstallApkDescription;
    this.textViewLaunchMediacontact = textViewLaunchMediacontact;
    this.textViewNotificationAccess = textViewNotificationAccess;
    this.textViewOverlayPermission = textViewOverlayPermission;
    this.textViewPermission = textViewPermission;
    this.textViewRuntimePermissions = textViewRuntimePermissions;
    this.textViewSettings = textViewSettings;
  }

  /**
   * Narrows the return type from View to NestedScrollView, a covariant override Java allows, so
   * callers get scroll methods without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so LayoutInflater has no parent from which to create LayoutParams for the
   * root's layout_ attributes; use the three-argument form when the root's layout parameters
   * matter.
   */
  @NonNull
  public static FragmentStepperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; when it is true, parent is dereferenced
   * for addView, so a null parent then fails.
   */
  @NonNull
  public static FragmentStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching is wanted, because
    // LayoutInflater returns the parent rather than the new view when it attaches itself; bind
    // needs the inflated root. parent is still passed so the root gets LayoutParams that suit it.
    View root = inflater.inflate(R.layout.fragment_stepper, parent, false);
    if (attachToParent) {
      // Attaching happens here, before bind runs, so if bind then throws for a missing id, the
      // root has already been added to parent.
      parent.addView(root);
    }
    // bind receives the NestedScrollView root, never the parent, whichever way attachToParent was
    // set.
    return bind(root);
  }

  /**
   * rootView must be a NestedScrollView, since it is cast at scrollView and again for the
   * constructor. The first cast runs only after all 27 button and progress-bar lookups pass, so a
   * missing button is reported before a wrong root type would be.
   */
  @NonNull
  public static FragmentStepperBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so it survives a break: at that point it holds the id of
    // the last lookup tried, which is the one that failed.
    int id;
    // Any lookup that returns null breaks out of this block, skipping every later lookup and the
    // return, and falls through to the exception below. A full pass returns from inside the block
    // and never reaches that code.
    missingId: {
      // Each step stores the id before the lookup, so a failure leaves id naming this view. The
      // view's type is inferred from the variable, so a view of another class under this id fails
      // with ClassCastException instead of null.
      id = R.id.buttonAddonAdmin;
      Button buttonAddonAdmin = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view under rootView has this id; this is the only case the block
      // turns into the named error.
      if (buttonAddonAdmin == null) {
        break missingId;
      }

      id = R.id.buttonAddonInstall;
      Button buttonAddonInstall = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddonInstall == null) {
        break missingId;
      }

      id = R.id.buttonAddonLicence;
      Button buttonAddonLicence = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddonLicence == null) {
        break missingId;
      }

      id = R.id.buttonAddonWisemo;
      Button buttonAddonWisemo = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddonWisemo == null) {
        break missingId;
      }

      id = R.id.buttonAdminPermission;
      Button buttonAdminPermission = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdminPermission == null) {
        break missingId;
      }

      id = R.id.buttonApkInstall;
      Button buttonApkInstall = ViewBindings.findChildViewById(rootView, id);
      if (buttonApkInstall == null) {
        break missingId;
      }

      id = R.id.buttonApkSkip;
      Button buttonApkSkip = ViewBindings.findChildViewById(rootView, id);
      if (buttonApkSkip == null) {
        break missingId;
      }

      id = R.id.buttonClear;
      Button buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      id = R.id.buttonDataAccess;
      Button buttonDataAccess = ViewBindings.findChildViewById(rootView, id);
      if (buttonDataAccess == null) {
        break missingId;
      }

      id = R.id.buttonDoze;
      Button buttonDoze = ViewBindings.findChildViewById(rootView, id);
      if (buttonDoze == null) {
        break missingId;
      }

      id = R.id.buttonExternalStorage;
      Button buttonExternalStorage = ViewBindings.findChildViewById(rootView, id);
      if (buttonExternalStorage == null) {
        break missingId;
      }

      id = R.id.buttonLaunchMediacontact;
      Button buttonLaunchMediacontact = ViewBindings.findChildViewById(rootView, id);
      if (buttonLaunchMediacontact == null) {
        break missingId;
      }

      id = R.id.buttonNotificationAccess;
      Button buttonNotificationAccess = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotificationAccess == null) {
        break missingId;
      }

      id = R.id.buttonNotificationAccessSkip;
      Button buttonNotificationAccessSkip = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotificationAccessSkip == null) {
        break missingId;
      }

      id = R.id.buttonOverlayPermission;
      Button buttonOverlayPermission = ViewBindings.findChildViewById(rootView, id);
      if (buttonOverlayPermission == null) {
        break missingId;
      }

      id = R.id.buttonPermission;
      Button buttonPermission = ViewBindings.findChildViewById(rootView, id);
      if (buttonPermission == null) {
        break missingId;
      }

      id = R.id.buttonRuntimePermissions;
      Button buttonRuntimePermissions = ViewBindings.findChildViewById(rootView, id);
      if (buttonRuntimePermissions == null) {
        break missingId;
      }

      id = R.id.buttonSettings;
      Button buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      // The progress bars are checked after all 18 buttons, because the checks follow the text
      // order of the id names. When several views are missing, the message names whichever comes
      // first; for example, with both buttonSettings and progressBarDoze absent, it names
      // buttonSettings.
      id = R.id.progressBarDataAccess;
      ProgressBar progressBarDataAccess = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDataAccess == null) {
        break missingId;
      }

      id = R.id.progressBarDoze;
      ProgressBar progressBarDoze = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDoze == null) {
        break missingId;
      }

      id = R.id.progressBarInitialization;
      ProgressBar progressBarInitialization = ViewBindings.findChildViewById(rootView, id);
      if (progressBarInitialization == null) {
        break missingId;
      }

      id = R.id.progressBarInstallApk;
      ProgressBar progressBarInstallApk = ViewBindings.findChildViewById(rootView, id);
      if (progressBarInstallApk == null) {
        break missingId;
      }

      id = R.id.progressBarNotificationAccess;
      ProgressBar progressBarNotificationAccess = ViewBindings.findChildViewById(rootView, id);
      if (progressBarNotificationAccess == null) {
        break missingId;
      }

      id = R.id.progressBarOverlayPermission;
      ProgressBar progressBarOverlayPermission = ViewBindings.findChildViewById(rootView, id);
      if (progressBarOverlayPermission == null) {
        break missingId;
      }

      id = R.id.progressBarPermission;
      ProgressBar progressBarPermission = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPermission == null) {
        break missingId;
      }

      id = R.id.progressBarRuntimePermissions;
      ProgressBar progressBarRuntimePermissions = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRuntimePermissions == null) {
        break missingId;
      }

      id = R.id.progressBarSettings;
      ProgressBar progressBarSettings = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSettings == null) {
        break missingId;
      }

      // The root is the scroll view itself, so this cast can't yield null; it either succeeds or
      // throws ClassCastException.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      // The stepper ids use underscores, as in stepper_0_permission, while the fields use camel
      // case; a failure message shows the underscore form.
      id = R.id.stepper_0_permission;
      VerticalStepperItemView stepper0Permission = ViewBindings.findChildViewById(rootView, id);
      if (stepper0Permission == null) {
        break missingId;
      }

      // Checked before stepper_1_initialization because the ids are sorted as text, and
      // "stepper_1" followed by "0" sorts ahead of "stepper_1" followed by "_". So if both are
      // missing, the exception names stepper_10_runtime_permissions.
      id = R.id.stepper_10_runtime_permissions;
      VerticalStepperItemView stepper10RuntimePermissions = ViewBindings.findChildViewById(rootView, id);
      if (stepper10RuntimePermissions == null) {
        break missingId;
      }

      id = R.id.stepper_11_overlay_permission;
      VerticalStepperItemView stepper11OverlayPermission = ViewBindings.findChildViewById(rootView, id);
      if (stepper11OverlayPermission == null) {
        break missingId;
      }

      id = R.id.stepper_12_admin_permission;
      VerticalStepperItemView stepper12AdminPermission = ViewBindings.findChildViewById(rootView, id);
      if (stepper12AdminPermission == null) {
        break missingId;
      }

      id = R.id.stepper_13_external_storage;
      VerticalStepperItemView stepper13ExternalStorage = ViewBindings.findChildViewById(rootView, id);
      if (stepper13ExternalStorage == null) {
        break missingId;
      }

      id = R.id.stepper_14_notification_access;
      VerticalStepperItemView stepper14NotificationAccess = ViewBindings.findChildViewById(rootView, id);
      if (stepper14NotificationAccess == null) {
        break missingId;
      }

      id = R.id.stepper_15_launch_mc;
      VerticalStepperItemView stepper15LaunchMc = ViewBindings.findChildViewById(rootView, id);
      if (stepper15LaunchMc == null) {
        break missingId;
      }

      id = R.id.stepper_16_clear;
      VerticalStepperItemView stepper16Clear = ViewBindings.findChildViewById(rootView, id);
      if (stepper16Clear == null) {
        break missingId;
      }

      // Step 1 comes after step 16 for the same text-order reason. The order affects only which id
      // a failure reports, never the result of a bind that succeeds.
      id = R.id.stepper_1_initialization;
      VerticalStepperItemView stepper1Initialization = ViewBindings.findChildViewById(rootView, id);
      if (stepper1Initialization == null) {
        break missingId;
      }

      id = R.id.stepper_2_addon_install;
      VerticalStepperItemView stepper2AddonInstall = ViewBindings.findChildViewById(rootView, id);
      if (stepper2AddonInstall == null) {
        break missingId;
      }

      id = R.id.stepper_3_addon_administration;
      VerticalStepperItemView stepper3AddonAdministration = ViewBindings.findChildViewById(rootView, id);
      if (stepper3AddonAdministration == null) {
        break missingId;
      }

      id = R.id.stepper_4_addon_licence;
      VerticalStepperItemView stepper4AddonLicence = ViewBindings.findChildViewById(rootView, id);
      if (stepper4AddonLicence == null) {
        break missingId;
      }

      id = R.id.stepper_5_install_apk;
      VerticalStepperItemView stepper5InstallApk = ViewBindings.findChildViewById(rootView, id);
      if (stepper5InstallApk == null) {
        break missingId;
      }

      id = R.id.stepper_6_wisemo;
      VerticalStepperItemView stepper6Wisemo = ViewBindings.findChildViewById(rootView, id);
      if (stepper6Wisemo == null) {
        break missingId;
      }

      id = R.id.stepper_7_settings;
      VerticalStepperItemView stepper7Settings = ViewBindings.findChildViewById(rootView, id);
      if (stepper7Settings == null) {
        break missingId;
      }

      id = R.id.stepper_8_doze;
      VerticalStepperItemView stepper8Doze = ViewBindings.findChildViewById(rootView, id);
      if (stepper8Doze == null) {
        break missingId;
      }

      id = R.id.stepper_9_data_access;
      VerticalStepperItemView stepper9DataAccess = ViewBindings.findChildViewById(rootView, id);
      if (stepper9DataAccess == null) {
        break missingId;
      }

      // The text views come last, so a layout missing only a text view has already passed 44
      // lookups and the root cast.
      id = R.id.textViewAddonAdmin;
      TextView textViewAddonAdmin = ViewBindings.findChildViewById(rootView, id);
      if (textViewAddonAdmin == null) {
        break missingId;
      }

      id = R.id.textViewAddonInstall;
      TextView textViewAddonInstall = ViewBindings.findChildViewById(rootView, id);
      if (textViewAddonInstall == null) {
        break missingId;
      }

      id = R.id.textViewAddonLicence;
      TextView textViewAddonLicence = ViewBindings.findChildViewById(rootView, id);
      if (textViewAddonLicence == null) {
        break missingId;
      }

      id = R.id.textViewAddonWisemo;
      TextView textViewAddonWisemo = ViewBindings.findChildViewById(rootView, id);
      if (textViewAddonWisemo == null) {
        break missingId;
      }

      id = R.id.textViewAdminPermission;
      TextView textViewAdminPermission = ViewBindings.findChildViewById(rootView, id);
      if (textViewAdminPermission == null) {
        break missingId;
      }

      id = R.id.textViewClear;
      TextView textViewClear = ViewBindings.findChildViewById(rootView, id);
      if (textViewClear == null) {
        break missingId;
      }

      id = R.id.textViewDataAccess;
      TextView textViewDataAccess = ViewBindings.findChildViewById(rootView, id);
      if (textViewDataAccess == null) {
        break missingId;
      }

      id = R.id.textViewDoze;
      TextView textViewDoze = ViewBindings.findChildViewById(rootView, id);
      if (textViewDoze == null) {
        break missingId;
      }

      id = R.id.textViewExternalStorage;
      TextView textViewExternalStorage = ViewBindings.findChildViewById(rootView, id);
      if (textViewExternalStorage == null) {
        break missingId;
      }

      id = R.id.textViewInitializationProgress;
      TextView textViewInitializationProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewInitializationProgress == null) {
        break missingId;
      }

      id = R.id.textViewInstallApkDescription;
      TextView textViewInstallApkDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstallApkDescription == null) {
        break missingId;
      }

      id = R.id.textViewLaunchMediacontact;
      TextView textViewLaunchMediacontact = ViewBindings.findChildViewById(rootView, id);
      if (textViewLaunchMediacontact == null) {
        break missingId;
      }

      id = R.id.textViewNotificationAccess;
      TextView textViewNotificationAccess = ViewBindings.findChildViewById(rootView, id);
      if (textViewNotificationAccess == null) {
        break missingId;
      }

      id = R.id.textViewOverlayPermission;
      TextView textViewOverlayPermission = ViewBindings.findChildViewById(rootView, id);
      if (textViewOverlayPermission == null) {
        break missingId;
      }

      id = R.id.textViewPermission;
      TextView textViewPermission = ViewBindings.findChildViewById(rootView, id);
      if (textViewPermission == null) {
        break missingId;
      }

      id = R.id.textViewRuntimePermissions;
      TextView textViewRuntimePermissions = ViewBindings.findChildViewById(rootView, id);
      if (textViewRuntimePermissions == null) {
        break missingId;
      }

      // This is the last lookup; once it passes, every local view is non-null and the binding can
      // be built.
      id = R.id.textViewSettings;
      TextView textViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (textViewSettings == null) {
        break missingId;
      }

      // The 63 arguments run in the same order as the constructor's parameters: root, 18 buttons,
      // 9 bars, scrollView, 17 steppers and 17 text views. rootView is cast a second time here, so
      // the first argument and scrollView are the same object.
      return new FragmentStepperBinding((NestedScrollView) rootView, buttonAddonAdmin,
          buttonAddonInstall, buttonAddonLicence, buttonAddonWisemo, buttonAdminPermission,
          buttonApkInstall, buttonApkSkip, buttonClear, buttonDataAccess, buttonDoze,
          buttonExternalStorage, buttonLaunchMediacontact, buttonNotificationAccess,
          buttonNotificationAccessSkip, buttonOverlayPermission, buttonPermission,
          buttonRuntimePermissions, buttonSettings, progressBarDataAccess, progressBarDoze,
          progressBarInitialization, progressBarInstallApk, progressBarNotificationAccess,
          progressBarOverlayPermission, progressBarPermission, progressBarRuntimePermissions,
          progressBarSettings, scrollView, stepper0Permission, stepper10RuntimePermissions,
          stepper11OverlayPermission, stepper12AdminPermission, stepper13ExternalStorage,
          stepper14NotificationAccess, stepper15LaunchMc, stepper16Clear, stepper1Initialization,
          stepper2AddonInstall, stepper3AddonAdministration, stepper4AddonLicence,
          stepper5InstallApk, stepper6Wisemo, stepper7Settings, stepper8Doze, stepper9DataAccess,
          textViewAddonAdmin, textViewAddonInstall, textViewAddonLicence, textViewAddonWisemo,
          textViewAdminPermission, textViewClear, textViewDataAccess, textViewDoze,
          textViewExternalStorage, textViewInitializationProgress, textViewInstallApkDescription,
          textViewLaunchMediacontact, textViewNotificationAccess, textViewOverlayPermission,
          textViewPermission, textViewRuntimePermissions, textViewSettings);
    }
    // Reached only through a break. getResourceName turns the failed id into package:type/entry
    // form; for example, a missing buttonClear gives com.almevel.mcbuildpackage:id/buttonClear.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first missing id in check order, even when several views are
    // absent; callers that catch it must rerun bind after each layout change to find the next one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
