package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelnonix.android.ypmobile.data.Business;

/**
 * Adds a business to the device's contacts. It opens the contacts app's "new contact" form filled
 * with the business's name, phone and address, so the user confirms or edits before saving.
 */
public class ContactAccessor {
    private final Context mContext;

    public ContactAccessor(Context context) {
        mContext = context;
    }

    public void addToContact(Business business) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, business.name);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, business.name);
        if (!TextUtils.isEmpty(business.phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, business.phone);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        String address = UIUtil.formatAddress(business.address, business.city, business.state, business.zip);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        }
        mContext.startActivity(intent);
    }
}
