package org.cyrimex.in.response;

/**
 * Reply of insert_token_id: the success flag and a message, as OtpResponse.
 */
public class TokenResponse extends OtpResponse {
}
