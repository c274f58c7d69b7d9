/*
 * Hosts the SDK's permission and settings prompts in a short-lived activity. The three static
 * starters each build an intent carrying an action string and one payload extra, add
 * FLAG_ACTIVITY_NEW_TASK and start it. handleIntent then routes the action to a runtime permission
 * request, a settings dialog or a location-settings PendingIntent. Permission results arrive in
 * onRequestPermissionsResult, which either shows a rationale dialog that can ask again or forwards
 * the results to the PermissionManager singleton. The request object is read back from the current
 * intent, so the launch extras are the activity's only state, and each flow ends by calling
 * finish.
 */
package com.cyrarix.sdk.activity.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.cyrarix.sdk.R;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.permission.PermissionManager;
import com.cyrarix.sdk.permissions.LabeledStrings;
import com.cyrarix.sdk.permissions.PermissionRequest;

import java.util.List;

public class PermissionActivity extends Activity {

    /**
     * Extra keys: the action key selects the branch in handleIntent, and the others carry the
     * payload for that branch.
     */
    private static final String KEY_ACTIVITY_ACTION = "KEY_ACTIVITY_ACTION";
    private static final String KEY_ACTIVITY_PERMISSION_REQUEST = "KEY_ACTIVITY_PERMISSION_REQUEST";
    private static final String KEY_ACTIVITY_LOCATION_SETTING_INTENT = "KEY_ACTIVITY_LOCATION_SETTING_INTENT";
    private static final String KEY_ACTIVITY_SETTINGS_REQUEST = "KEY_ACTIVITY_SETTINGS_REQUEST";

    /**
     * Action values that the static starters below store under KEY_ACTIVITY_ACTION.
     */
    private static final String ACTION_SHOW_SETTINGS = "ACTION_SHOW_SETTINGS";
    private static final String ACTION_REQUEST_PERMISSION = "ACTION_REQUEST_PERMISSION";
    private static final String ACTION_REQUEST_LOCATION_SETTINGS = "ACTION_REQUEST_LOCATION_SETTINGS";

    /**
     * Request code for the location-settings resolution; onActivityResult finishes only on this
     * code.
     */
    private static final int PERMISSION_LOCATION_SETTINGS_REQUEST_CODE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pemission_activity);
        // A first launch is routed from the starting intent; later launches into a running
        // instance come through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored, because onRequestPermissionsResult reads the request back from getIntent().
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reads the action extra and hands its payload to the matching handler; an unrecognised action
     * closes the activity at once.
     */
    public final void handleIntent(Intent intent) {
        String action = intent.getStringExtra(KEY_ACTIVITY_ACTION);
        switch (action) {
            case ACTION_REQUEST_PERMISSION:
                PermissionRequest permissionRequest = (PermissionRequest) intent.getSerializableExtra(KEY_ACTIVITY_PERMISSION_REQUEST);
                runPermissionRequest(permissionRequest);
                break;
            case ACTION_REQUEST_LOCATION_SETTINGS:
                PendingIntent locationIntent = intent.getParcelableExtra(KEY_ACTIVITY_LOCATION_SETTING_INTENT);
                startLocationSettings(locationIntent);
                break;
            case ACTION_SHOW_SETTINGS:
                LabeledStrings settings = (LabeledStrings) intent.getSerializableExtra(KEY_ACTIVITY_SETTINGS_REQUEST);
                handleSettingsRequest(settings);
                break;
            default:
                finish();
        }
    }

    /**
     * Launches a settings screen and closes this activity straight after, so it does not stay
     * behind the settings screen. The app-details screen needs a package URI naming this app to
     * know which app to show; other actions are sent without data.
     */
    public final void openSettings(String action) {
        Intent settingsIntent = new Intent(action);
        if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            settingsIntent.setData(uri);
        }
        startActivity(settingsIntent);
        finish();
    }

    /**
     * Starts the system permission prompt. The outcome is delivered to onRequestPermissionsResult
     * under the same request code, which is matched against the request read from the intent.
     */
    public final void runPermissionRequest(final PermissionRequest permissionRequest) {
        String[] permissions = permissionRequest.names;
        int requestCode = permissionRequest.requestCode;
        requestPermissions(permissions, requestCode);
    }

    public final void handleSettingsRequest(LabeledStrings names) {
        showSettingsDialog(names);
    }

    /**
     * Cancel and cancelling the dialog both finish the activity. The Settings button is added only
     * when resolveSettingsAction finds a screen, so if none is found the dialog offers Cancel
     * alone.
     */
    public final void showSettingsDialog(LabeledStrings labeledStrings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(labeledStrings.title).setMessage(labeledStrings.message).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        final String fallbackAction = resolveSettingsAction(labeledStrings.settingsAction);

        if (fallbackAction != null) {
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openSettings(fallbackAction);
                }
            });
        }
        builder.show();
    }

    /**
     * Falls back in two steps. Example: if nothing handles the target action but the general
     * settings screen resolves, Settings.ACTION_SETTINGS is returned; if neither resolves, null
     * comes back and no Settings button is shown.
     */
    public final String resolveSettingsAction(final String targetAction) {
        if (canHandleIntent(targetAction)) {
            return targetAction;
        }

        if (canHandleIntent(Settings.ACTION_SETTINGS)) {
            return Settings.ACTION_SETTINGS;
        }

        return null;
    }

    public final boolean canHandleIntent(final String action) {
        // Only activities that match with the default category count. The app-details screen is
        // queried with the package URI that openSettings gives it.
        Intent intent = new Intent(action);
        if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        List<ResolveInfo> results = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return results.size() > 0;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request is taken from the current intent, which onNewIntent keeps up to date. A
        // result whose code differs is not forwarded and just closes the activity.
        final PermissionRequest permissionRequest = (PermissionRequest) getIntent().getSerializableExtra(KEY_ACTIVITY_PERMISSION_REQUEST);
        if (requestCode == permissionRequest.requestCode) {
            // The rationale is shown only if the request asks for it, the first permission was
            // denied, and the system still allows asking again. Only index 0 is checked.
            if (permissionRequest.showRationale && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale(permissions[0])) {
                // Returning here keeps the activity open while the dialog decides. Example: for
                // two permissions with results {DENIED, GRANTED} and rationale allowed, the dialog
                // appears; with {GRANTED, DENIED} the results go straight to the manager.
                showRationaleDialog(permissionRequest, requestCode, permissions, grantResults);
                return;
            } else {
                PermissionManager.getInstance().onRequestPermissionsResult(permissionRequest.requestCode, permissions, grantResults);
            }
        }
        // Reached after forwarding or on an unmatched code; the rationale path skips it and
        // finishes from its own buttons.
        finish();
    }

    /**
     * Cancel and cancelling the dialog hand the original denial to PermissionManager and close.
     * Request re-runs the prompt with the copy from copyWithFlag(false) and leaves the activity
     * open for the next result.
     */
    public final void showRationaleDialog(final PermissionRequest request, final int requestCode, final String[] permissions, final int[] grantResults) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage(request.rationale)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Back or a tap outside the dialog reports the denial as Cancel does.
                        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                        finish();
                    }
                })
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        runPermissionRequest(request.copyWithFlag(false));
                    }
                }).show();
    }


    public final void startLocationSettings(PendingIntent locationSettings) {
        try {
            // The result comes back to onActivityResult with request code 2, which closes the
            // activity. A send failure is logged and closes it at once.
            startIntentSenderForResult(locationSettings.getIntentSender(), PERMISSION_LOCATION_SETTINGS_REQUEST_CODE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException exception) {
            CyrarixLogger.e(exception);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not examined: the activity closes whether or not the setting changed.
        // Other request codes leave it open.
        if (requestCode == PERMISSION_LOCATION_SETTINGS_REQUEST_CODE) {
            finish();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller's context need not be an Activity, and
     * Android requires the flag when an activity is started from a non-activity context.
     */
    public static void startPermissionRequest(Context context, PermissionRequest request) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_ACTIVITY_ACTION, ACTION_REQUEST_PERMISSION);
        intent.putExtra(PermissionActivity.KEY_ACTIVITY_PERMISSION_REQUEST, request);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Same launch pattern as startPermissionRequest, with the settings dialog's texts and target
     * action as the payload.
     */
    public static void startSettings(Context context, LabeledStrings names) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_ACTIVITY_ACTION, ACTION_SHOW_SETTINGS);
        intent.putExtra(PermissionActivity.KEY_ACTIVITY_SETTINGS_REQUEST, names);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands a location-settings PendingIntent to the activity, which fires it for a result so it
     * can close when the user returns.
     */
    public static void launchLocationSettings(Context context, PendingIntent locationSettings) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_ACTIVITY_ACTION, ACTION_REQUEST_LOCATION_SETTINGS);
        intent.putExtra(KEY_ACTIVITY_LOCATION_SETTING_INTENT, locationSettings);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
