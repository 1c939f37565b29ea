// Stand-in for Glide 4's com.bumptech.glide.request.RequestOptions: a set of options applied to a
// request with RequestBuilder.apply.
package com.bumptech.glide.request;

public class RequestOptions extends BaseRequestOptions<RequestOptions> {
}
