package com.jalrino.talk.ui.friendscircle.entity;

/**
 * The moments API's upload-token reply (getOSSToken); it has the same form as the IM SDK's
 * token entity, whose fields it takes over.
 */
public class OssTokenEntity extends com.selbelia.mpImSdk.OSS.OssTokenEntity {
}
