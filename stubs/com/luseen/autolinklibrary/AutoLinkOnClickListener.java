// Stand-in for AutoLinkTextView's com.luseen.autolinklibrary.AutoLinkOnClickListener.
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
