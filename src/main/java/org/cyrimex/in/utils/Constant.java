/*
 * Shared preference keys, notification ids and broadcast action names, kept in one place so code
 * that writes a value and code that reads it use the same string.
 */
package org.cyrimex.in.utils;

public class Constant {

    public static final String MY_PREF_REG = "MyPrefReg";

    public static final String KEY_USR_NAME = "username";
    public static final String KEY_USR_EMAIL = "useremail";
    public static final String KEY_USR_ADDRESS = "userAddress";
    public static final String KEY_USR_VERIFYCODE = "verifycode";
    public static final String KEY_USRID = "userid";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_TOKEN_ID = "tokenId";
    public static final String typeId = "id";


    // Push notification related keys
    public static final String TOKEN_ID = "token";
    /**
     * Two distinct ids; posting through NotificationManager under an id that is already showing
     * replaces that earlier notification.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String SHARED_PREF = "ah_firebase";
    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
}
