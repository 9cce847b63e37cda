/*
 * Reference from a place to an outside service, made of a service URL string and an integer
 * partner id.
 */
package ru.elvitra.android.models.answers;

import java.io.Serializable;

public class ExternalObject implements Serializable {
    private String serviceUrl;
    private int partnerId;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public int getPartnerId() {
        return partnerId;
    }
}
