package py.com.mambo.icu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wafflecopter.multicontactpicker.ContactResult;
import com.wafflecopter.multicontactpicker.LimitColumn;
import com.wafflecopter.multicontactpicker.MultiContactPicker;

import java.util.List;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

/**
 * Lets the user pick a single contact and returns "contacto_nombre", "contacto_numero" and
 * "contacto_id" with RESULT_OK.
 */
public class SelectContacts extends AppCompatActivity {

    // Request code for the contact picker
    public static final int CONTACT_PICKER_REQUEST = 2453;
    // Used to request contact read permissions
    public static final int REQUEST_READ_CONTACTS = 79;

    Ctx ctx;
    // Set when the picker is launched, so the permission result and the resume that follows it
    // open one picker between them.
    boolean pickerLanzado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);

        ctx = CtxSingleton.getInstance().ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If user has granted contacts read permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadList();
        } else {
            requestPermission();
        }
    }

    void loadList(){
        if (pickerLanzado) return;
        pickerLanzado = true;
        // Setup the picker
        MultiContactPicker.Builder builder = new MultiContactPicker.Builder(this)
                .hideScrollbar(false)
                .showTrack(true)
                .searchIconColor(Color.WHITE)
                .setChoiceMode(MultiContactPicker.CHOICE_MODE_SINGLE)
                .handleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .bubbleTextColor(Color.WHITE)
                .setTitleText("Select Contacts")
                .setLoadingType(MultiContactPicker.LOAD_ASYNC)
                .limitToColumn(LimitColumn.NONE)
                .setActivityAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out);
        // This later setTitleText call replaces the "Select Contacts" title set in the chain
        // above.
        builder.setTitleText("Seleccionar contactos").showPickerForResult(CONTACT_PICKER_REQUEST);
    }

    /**
     * Requests the Contacts read permissions.
     * If the permission has been denied previously, a dialog offers to open the app settings,
     * otherwise it is requested directly.
     */
    private void requestPermission() {
        // Android reports true here after the user has already denied the request once. In that
        // case the user is sent to settings instead of being asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CONTACTS)) {

            redigirSettings();
        } else {
            // Contact permissions have not been granted yet. Request them directly.
            // The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Contact permission has been granted. Show the contact picker.
                loadList();
            } else {
                // Closing without setResult leaves the result as RESULT_CANCELED for the caller.
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case (CONTACT_PICKER_REQUEST) : {
                if (resultCode == Activity.RESULT_OK) {
                    // Handle the result
                    List<ContactResult> results = MultiContactPicker.obtainResult(data);

                    Intent returnIntent = new Intent();
                    // Single choice mode means the first result is the picked contact.
                    returnIntent.putExtra("contacto_nombre", results.get(0).getDisplayName());
                    // A contact with no phone numbers still returns "contacto_numero", as an empty
                    // string.
                    returnIntent.putExtra("contacto_numero", (results.get(0).getPhoneNumbers().size() > 0) ? results.get(0).getPhoneNumbers().get(0).getNumber() : "");
                    returnIntent.putExtra("contacto_id", results.get(0).getContactID());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.e("este", "User closed the picker without selecting items.");
                    finish();
                }
            }
            break;
        }
    }

    void redigirSettings(){
        // Open settings Listener
        View.OnClickListener openSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialog listeners expect the clicked view's tag to hold the dialog.
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();

                // Opens this app's details page in system settings. On return, onResume checks the
                // permission again.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        };

        // Cancel Listener
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();

                // Cancelling closes the activity without a result, so the caller sees
                // RESULT_CANCELED.
                finish();
            }
        };

        // Show dialog
        ctx.displayActionCancelDialog(this, "Es necesario dar permiso para acceder a sus contactos", "Ir a ajustes", openSettingsListener, cancelListener);
    }
}
