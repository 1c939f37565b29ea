package com.jalrino.talk.biometric.soter;

/**
 * Network wrapper handed to the SOTER support probe by LoginRegisterActivity after consent. SOTER
 * is a plain stand-in in this build: the probe answers "not supported" without a request, so this
 * wrapper is never asked to send one.
 */
public class SoterNetWrapper {
}
