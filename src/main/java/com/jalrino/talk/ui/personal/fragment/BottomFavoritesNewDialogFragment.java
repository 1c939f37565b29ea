/*
 * Shows the delete and cancel menu for one viewed favorite. newInstance puts the favorite,
 * position and file path into the arguments, onCreate reads them back, and onCreateView shows the
 * delete row only for a favorite that has an id. deleteFavorite sends one request at a time,
 * guarded by deleting. Success finishes the host activity, and failure clears the guard so the
 * user can try again.
 */
package com.jalrino.talk.ui.personal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.personal.model.FavoritesListEntity;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

/**
 * Bottom menu of the favorite picture and video viewers. With a favorite it offers removing it
 * (collect/delete), after which the viewer closes and the list reloads; "取消" only closes the menu.
 */
public class BottomFavoritesNewDialogFragment extends BottomSheetDialogFragment {
    /**
     * Argument keys. The favorite is stored as Serializable, so it comes back when the fragment is
     * recreated.
     */
    private static final String ARG_COLLECT = "collect_bean";
    private static final String ARG_POSITION = "position";
    private static final String ARG_FILE_PATH = "file_path";

    private FavoritesListEntity.ResultDataBean.CollectsBean collectsBean;
    private QueryMessageBean queryMessageBean;
    private int position;
    private String filePath;
    /**
     * Set while a delete request is in flight. Only a failure clears it, so after a success
     * further taps do nothing.
     */
    private boolean deleting;

    /**
     * collectsBean is null when the viewer was opened from a chat message rather than from the
     * favorites list; the message itself is kept in memory only.
     */
    public static BottomFavoritesNewDialogFragment newInstance(FavoritesListEntity.ResultDataBean.CollectsBean collectsBean,
                                                               QueryMessageBean queryMessageBean, int position, String filePath) {
        BottomFavoritesNewDialogFragment fragment = new BottomFavoritesNewDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COLLECT, collectsBean);
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_FILE_PATH, filePath);
        fragment.setArguments(args);
        fragment.queryMessageBean = queryMessageBean;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            collectsBean = (FavoritesListEntity.ResultDataBean.CollectsBean) args.getSerializable(ARG_COLLECT);
            // Stays -1 when the argument is absent.
            position = args.getInt(ARG_POSITION, -1);
            filePath = args.getString(ARG_FILE_PATH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_bottom_favorites, container, false);
        View delete = view.findViewById(R.id.personal_favorites_delete);
        // Removing only applies to an entry of the favorites list.
        delete.setVisibility(collectsBean != null && !TextUtils.isEmpty(collectsBean.getId()) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> deleteFavorite());
        view.findViewById(R.id.personal_favorites_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    private void deleteFavorite() {
        // Duplicate taps, and a menu without a favorite, send no request.
        if (deleting || collectsBean == null) {
            return;
        }
        deleting = true;
        UserApi.deleteFavorite(collectsBean.getId(), new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Activity activity = getActivity();
                // If the host activity is gone or finishing, nothing is shown and deleting stays
                // set.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    ToastUtils.show("已删除");
                    // dismissAllowingStateLoss still works after the state has been saved. The
                    // finish that follows closes the viewer itself.
                    dismissAllowingStateLoss();
                    activity.finish();
                });
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                Activity activity = getActivity();
                // Without a host activity the failure is dropped, and deleting stays true.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // The guard is cleared on the UI thread, so a retry tap is accepted only after
                    // this reply has arrived.
                    deleting = false;
                    ToastUtils.show(TextUtils.isEmpty(errorMessage) ? "删除失败，请重试" : errorMessage);
                });
            }
        });
    }
}
