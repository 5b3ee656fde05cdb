package org.cyrimex.in.response;

/**
 * A page of schemes from get_scheme or a single one from notification_scheme_inquiry: the same
 * shape as scheme_list_scroll's reply.
 */
public class SchemeDataResponse extends SchemeListResponse {
}
