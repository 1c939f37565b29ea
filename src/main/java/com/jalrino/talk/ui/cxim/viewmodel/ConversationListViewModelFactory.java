/*
 * Hands the conversation list ViewModel the rows this factory was built with. ViewModelProvider
 * calls create, which passes the stored list straight to the ViewModel's constructor, so the new
 * ViewModel starts from those rows.
 */
package com.jalrino.talk.ui.cxim.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;

import java.util.List;

/** Builds the ConversationListViewModel with the rows the list fragment already holds. */
public class ConversationListViewModelFactory implements ViewModelProvider.Factory {
    private final List<ConversationListBean> initialRows;

    public ConversationListViewModelFactory(List<ConversationListBean> initialRows) {
        this.initialRows = initialRows;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts ConversationListViewModel or any type it extends; any other requested class
        // throws.
        if (modelClass.isAssignableFrom(ConversationListViewModel.class)) {
            return (T) new ConversationListViewModel(initialRows);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
