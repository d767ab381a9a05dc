/*
 * Only stores the shared helper passed in during SDK setup.
 */
package io.ellefen.sdk;

import io.ellefen.sdk.helpers.APIHelper;

public class HPSPurchases {

    private static APIHelper helper;

    static void initialize(APIHelper hp) {
        helper = hp;
    }
}
