// Stand-in for AutoLinkTextView's com.luseen.autolinklibrary.AutoLinkMode: the kinds of text that can
// become links.
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_HASHTAG,
    MODE_MENTION,
    MODE_URL,
    MODE_PHONE,
    MODE_EMAIL,
    MODE_CUSTOM
}
