/*
 * Binds a location message by reading "poi", "address" and a base64 "bitmap" from the JSON
 * content. The point of interest becomes the title and the address the subtitle, and the decoded
 * bitmap fills the rounded image.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Utils.BitmapUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

@RegisterViewHolder
public class LocationMessageContentViewHolder extends NormalMessageContentViewHolder {
    @BindView(R.id.locationTitleTextView)
    TextView locationTitleTextView;
    @BindView(R.id.locationSubTitleTextView)
    TextView locationSubTitleTextView;
    @BindView(R.id.locationImageView)
    RoundedImageView locationImageView;

    public LocationMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);

    }

    @Override
    protected void onBind(QueryMessageBean message) {
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            // optString yields an empty string for missing keys, so absent fields blank the text
            // views and do not throw.
            String addrss = jsonObject.optString("address");
            String poi = jsonObject.optString("poi");
            // Decoding goes through BitmapUtils.base64ToBitmap, and its result is set on the image
            // as returned.
            Bitmap bitmap = BitmapUtils.base64ToBitmap(jsonObject.optString("bitmap"));
            locationTitleTextView.setText(poi);
            locationSubTitleTextView.setText(addrss);
            locationImageView.setImageBitmap(bitmap);
        } catch (JSONException e) {
            // Malformed JSON leaves all three views showing the previous bind's content.
            e.printStackTrace();
        }

    }

    @OnClick(2131297863)
    public void onClick(View view) {
        BaseUtil.isFastClick();
    }
}
