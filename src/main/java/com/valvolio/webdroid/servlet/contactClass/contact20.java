/*
 * Reads contact rows from the Android contacts provider and turns them into JSON text. query first
 * asks the content resolver for data rows that are visible and primary. buildContactsJson then
 * walks the cursor, turns each row into an object and closes the cursor. The result is null when
 * the resolver returns no cursor or the outer object can't be built.
 */
package com.valvolio.webdroid.servlet.contactClass;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.webserver.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class contact20 extends ContactQuery {

	public contact20(RequestHandler servlet) {
		super(servlet);
	}

	/**
	 * Wraps the rows as {name: "contact", type: "query", data: [...]}, with one entry per row, so
	 * two rows give a data array of two objects. It closes the cursor before returning.
	 */
	private JSONObject buildContactsJson(Cursor cursor) {
		String number = null;
		int id = 0;
		String name = null, email = null, company = null;
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		// an empty cursor yields an empty contact list
		boolean shouldContinue = cursor.moveToFirst();
		while (shouldContinue) {
			name = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			number = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
			email = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			company = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
			JSONObject data = new JSONObject();
			try {
				data.put("name", name);
				data.put("number", number);
				data.put("email", email);
				data.put("company", company);
				data.put("id", id);
			} catch (JSONException e) {
				// A failed put stops the loop, so the list keeps only the rows before it; the
				// cursor is still closed below.
				break;
			}
			array.put(data);
			// Checking isLast before moving keeps the loop from stepping past the final row.
			if (cursor.isLast()) {
				shouldContinue = false;
			} else {
				cursor.moveToNext();
			}
		}
		cursor.close();
		try {
			json.put("name", "contact");
			json.put("type", "query");
			json.put("data", array);
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	private Cursor queryContacts() {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Organization.DATA };
		// Only rows in a visible group that are also marked primary are returned.
		String selection = ContactsContract.Data.IN_VISIBLE_GROUP + " = '"
				+ "1" + "' AND " + ContactsContract.Data.IS_PRIMARY + " = '"
				+ "1" + "'";
		String[] selectionArgs = null;
		String sortOrder = null;
		ContentResolver resolver = MainActivity.getInstance().getContentResolver();
		Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursor;
	}

	
	@Override
	public String query() {
		Cursor cursor = queryContacts();
		if (cursor != null) {
			JSONObject data = buildContactsJson(cursor);
			return data != null ? data.toString() : null;
		}
		return null;
	}

}
