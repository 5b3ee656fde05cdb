package org.cyrimex.in.response;

/**
 * Reply of scheme_inquiry: the success flag and a message, as OtpResponse.
 */
public class InqueryResponse extends OtpResponse {
}
