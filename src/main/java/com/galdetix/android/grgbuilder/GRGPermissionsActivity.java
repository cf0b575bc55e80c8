package com.galdetix.android.grgbuilder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the storage access the plugin needs to write its GRG folder. A refusal is sent as
 * {@link GRGBuilderMapComponent#PERMISSIONS_ERROR_ACTION} through the host broadcast, which
 * unloads the plugin.
 */
public class GRGPermissionsActivity extends Activity {

    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // Nothing to ask when every permission is already held
        if (missing.isEmpty())
            finish();
        else
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // An empty result means the request was interrupted, not refused
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.String.permission_warning, Toast.LENGTH_LONG).show();
                AtakBroadcast.getInstance().a(
                        new Intent(GRGBuilderMapComponent.PERMISSIONS_ERROR_ACTION));
                break;
            }
        }
        finish();
    }
}
