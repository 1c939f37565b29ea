package com.jalrino.talk.security;

/** The request envelope signer of {@link com.jalrino.talk.config.RequestSigner}, under this package's name. */
public class RequestSigner extends com.jalrino.talk.config.RequestSigner {

    private RequestSigner() {
    }
}
