/*
 * Shows complaint photos in a list where an empty string stands for the "add photo" slot and every
 * other entry is an image URL. A photo row loads its image and shows a delete button. Tapping the
 * add slot opens the multi-select image picker with request code 0x1001. Delete removes that entry
 * from the adapter's own list and appends an empty add slot again when fewer than three entries
 * remain and the last one is a photo.
 */
package com.jalrino.talk.ui.team.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.image.ImageLoader;
import com.jalrino.talk.R;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;

import java.util.List;

public class ComplaintPhotosAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ComplaintPhotosAdapter( List<String> data) {
        super(R.layout.adapter_complaint_photo, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(mContext, holder.getView(R.id.img_complaint_photo), url);
            // Clears any picker listener a recycled holder may still carry from an add slot, so
            // tapping a photo does nothing.
            holder.setOnClickListener(R.id.img_complaint_photo, null);
        } else {
            holder.setImageResource(R.id.img_complaint_photo, R.mipmap.icon_add_photo);
            holder.setOnClickListener(R.id.img_complaint_photo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                    option.multiSelect = true;
                    // Remaining picks = 3 minus the photos already chosen, where size - 1
                    // discounts the add slot. Example: two photos plus the slot (size 3) gives 3 -
                    // 2 = 1; a size above 3 gives 0.
                    option.multiSelectMaxCount = 3 - ((getData() != null) ? (getData().size() > 3 ? 3 : getData().size() - 1) : 0);
                    PickImageHelper.pickImage(mContext, 0x1001, option);
                }
            });
        }
        holder.setVisible(R.id.img_complaint_photo_delete, !TextUtils.isEmpty(url));
        // The listener is attached to every row, but the button is hidden on the add slot by the
        // line above.
        holder.setOnClickListener(R.id.img_complaint_photo_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData().remove(holder.getAdapterPosition());
                // Example: three photos with no slot; deleting one leaves size 2 with a photo
                // last, so "" is appended and the add slot returns.
                if (getData().size() < 3 && !TextUtils.isEmpty(getData().get(getData().size() - 1))) {
                    getData().add("");
                }
                notifyDataSetChanged();
            }
        });
    }
}
