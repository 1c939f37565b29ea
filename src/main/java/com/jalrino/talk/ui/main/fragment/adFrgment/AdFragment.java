/*
 * Sets up an ad page fragment: it reads an optional channel id from its arguments and keeps one
 * random 16-character OUTER_ID in preferences across launches. Once the view exists, it runs the
 * layout and page setup steps in order.
 */
package com.jalrino.talk.ui.main.fragment.adFrgment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.utils.PreferenceStore;

import java.util.UUID;

public class AdFragment extends BaseFragment {

    public static final String TAG = AdFragment.class.getSimpleName();

    @BindView(R.id.cpu_h5_view)
    RelativeLayout cpu_h5_view;

    private boolean isDarkMode = false;
    private String mLocknews = "1";
    private static String DEFAULT_APPSID = "YOUR_APPSID";
    private int mChannelId;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_cpu_ad_view;
    }

    @Override
    public void initPresenter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so the channel id is 0 both without
            // arguments and without that key.
            mChannelId = bundle.getInt("channelId");
        }
        if (TextUtils.isEmpty(PreferenceStore.getString(getContext(), "OUTER_ID"))) {
            // A UUID without dashes is 32 hex characters, and the first 16 are kept. It is only
            // created when none is stored, so the id stays the same across launches.
            String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            PreferenceStore.putString(getContext(), "OUTER_ID",uuid);
        }
    }

    @Override
    protected void initView() {
        initH5View();
        showSelectedCpuWebPage();
    }

    private void showSelectedCpuWebPage() {
    }

    private void initH5View() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used here for both width and height.
        int canvasSize = -2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvasSize, canvasSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }
}
