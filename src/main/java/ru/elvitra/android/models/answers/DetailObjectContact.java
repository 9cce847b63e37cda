/*
 * Contact entry with a type and a value, whose getContact adds a prefix to phone values.
 */
package ru.elvitra.android.models.answers;

import java.io.Serializable;
import ru.elvitra.android.utils.Constants;

public class DetailObjectContact implements Serializable {
    private static final String PHONE_PREFIX = "+";
    private static final String PHONE_PREFIX_FORMAT = "+7 %s";
    private String contactType;
    private String contact;

    public String getContact() {
        String formattedPhone = contact;
        if (contactType.equals(Constants.CONTACT_TYPE_PHONE)){ // phone
            // Only phone-type values that do not already start with "+" are reformatted: "123"
            // becomes "+7 123", while "+12 3" or a value of any other type is returned as stored.
            if (!contact.startsWith(PHONE_PREFIX)){
                formattedPhone = String.format(PHONE_PREFIX_FORMAT, contact);
            }
        }
        return formattedPhone;
    }

    public String getContactType() {
        return contactType;
    }
}
