package com.jalrino.talk.soter.net;

/**
 * Network wrapper handed to the SOTER support probe (InitializeParam.setGetSupportNetWrapper) by
 * AppApplication. SOTER is a plain stand-in in this build: the probe answers "not supported"
 * without a request, so this wrapper is never asked to send one.
 */
public class SoterGetSupportNet {
}
