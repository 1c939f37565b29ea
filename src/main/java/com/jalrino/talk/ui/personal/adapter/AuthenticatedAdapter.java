/*
 * Shows AuthenticatedModel entries as rows of title and value text, and reuses list row views
 * through a holder stored in each view's tag.
 */
package com.jalrino.talk.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrino.common.base.BaseListAdapter;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.personal.model.AuthenticatedModel;

public class AuthenticatedAdapter extends BaseListAdapter<AuthenticatedModel> {

    public AuthenticatedAdapter(Context context) {
        super(context);
    }

    @Override
    protected View bindItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder. A recycled row gets its holder back
        // from the tag it received when it was created, so setTag must stay in the creation
        // branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_authenticated, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AuthenticatedModel model = dataList.get(position);
        holder.txtTitle.setText(model.getTitle());
        holder.txtValue.setText(model.getValue());
        return convertView;
    }

    static class ViewHolder {
        /**
         * The title id comes from im.mina.chat.R and the value id from the app's R, and
         * item_authenticated must contain both.
         */
        @BindView(im.mina.chat.R.id.txt_title)
        TextView txtTitle;
        @BindView(R.id.txt_value)
        TextView txtValue;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
