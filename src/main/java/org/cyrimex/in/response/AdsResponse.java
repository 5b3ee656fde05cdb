package org.cyrimex.in.response;

/**
 * Reply of get_ads.php, which ApiService declares and no screen calls.
 */
public class AdsResponse {
}
