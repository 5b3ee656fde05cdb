/*
 * Receives SMS broadcasts, rebuilds each PDU into an SmsMessage and passes the joined text on
 * inside the app as a local broadcast with action "otp" and extra "message". Any receiver
 * registered with LocalBroadcastManager for that action gets the text, and exceptions are only
 * printed.
 */
package org.cyrimex.in.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.SmsMessage;

public class MySMSBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();

        try {

            if (bundle != null) {


                // The "pdus" extra holds one byte array per message part; if it is missing,
                // pdusObj is null and reading its length throws into the catch below.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdusObj.length];
                String msgBody = "";

                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

                    // Each part is framed by a CRLF, the label "Message: ", its body and another
                    // CRLF, so two parts give two framed blocks in order.
                    msgBody += "\r\nMessage: ";
                    msgBody += msgs[i].getMessageBody();
                    msgBody += "\r\n";
                }

                // Hand the whole text, all parts joined, to in-app listeners of "otp"
                Intent in = new Intent("otp");
                in.putExtra("message",msgBody);
                LocalBroadcastManager.getInstance(context).sendBroadcast(in);


                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
