// Stand-in for the MultiContactPicker library (com.wafflecopter.multicontactpicker), written for
// this app: only the members the app calls, written from its caller. Not the library's code.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the phone contacts (one row per contact, with its first number) in a ListView built in
 * code; a tap returns that contact with RESULT_OK, read back by
 * {@link MultiContactPicker#obtainResult}. Back leaves RESULT_CANCELED.
 */
public class MultiContactPickerActivity extends Activity {
    private final List<ContactResult> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(MultiContactPicker.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        // Contacts are read synchronously on the main thread before the list is built, so the
        // builder's LOAD_ASYNC setting changes nothing in this stub, whereas the library loads
        // contacts in the background when that loading type is set.
        loadContacts();

        FrameLayout root = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("No contacts");
        empty.setPadding(32, 32, 32, 32);
        root.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setEmptyView(empty);

        list.setAdapter(new ArrayAdapter<ContactResult>(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ContactResult contact = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(contact.getDisplayName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        contact.getPhoneNumbers().isEmpty()
                                ? "" : contact.getPhoneNumbers().get(0).getNumber());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<ContactResult> picked = new ArrayList<>();
                picked.add(contacts.get(position));
                Intent result = new Intent();
                result.putExtra(MultiContactPicker.EXTRA_RESULT, picked);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        setContentView(root);
    }

    /** Reads every phone row, grouping the numbers of one contact id under one entry. */
    private void loadContacts() {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };
        Map<String, ContactResult> byId = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                ContactResult contact = byId.get(id);
                if (contact == null) {
                    contact = new ContactResult(id, cursor.getString(1));
                    byId.put(id, contact);
                }
                String number = cursor.getString(2);
                if (number != null) {
                    contact.getPhoneNumbers().add(new PhoneNumber(number));
                }
            }
        } catch (SecurityException e) {
            // READ_CONTACTS not granted: the list stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        contacts.addAll(byId.values());
    }
}
