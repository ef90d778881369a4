/*
 * The dialog keeps the Builder itself and reads it only when show runs, so changing the Builder
 * after build also changes the dialog.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the EasyPermissions settings dialog: it explains why permissions are needed and
 * its positive button opens this app's settings screen. Builder builds it, show() shows it.
 */
public class AppSettingsDialog {
    private final Builder spec;

    private AppSettingsDialog(Builder spec) {
        this.spec = spec;
    }

    public void show() {
        new AlertDialog.Builder(spec.activity)
                .setTitle(spec.title)
                .setMessage(spec.rationale)
                .setCancelable(false)
                .setPositiveButton(spec.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", spec.activity.getPackageName(), null));
                        spec.activity.startActivityForResult(intent, spec.requestCode);
                    }
                })
                .setNegativeButton(spec.negativeButton, spec.negativeListener)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private final String rationale;
        private String title;
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * requestCode is 0 and unset texts stay null unless they are set, unlike EasyPermissions,
         * which falls back to its own defaults.
         */
        private int requestCode;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder setNegativeButton(String negativeButton, DialogInterface.OnClickListener listener) {
            this.negativeButton = negativeButton;
            this.negativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
