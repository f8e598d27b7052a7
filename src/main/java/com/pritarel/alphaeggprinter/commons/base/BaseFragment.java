/*
 * Base fragment that owns a binding and its host's context, and gives subclasses set-up hooks and
 * shortcuts. onAttach stores the context and, when the host is a BaseActivity, the activity.
 * onCreateView asks createBinding for the binding and stores it, and onViewCreated then calls the
 * empty hooks a subclass overrides. The main-thread handler is shared with subclasses through
 * getHandler and cleared in onDestroy, and the click streams end at DESTROY_VIEW. The loading
 * dialog and the message handler come from the host activity, so they need a BaseActivity host.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritarel.alphaeggprinter.binding.BindingHolder;

import com.jakewharton.rxbinding3.view.RxView;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import contract.MessageHandler;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base for the fragments that use a view binding. onCreateView makes the binding; onViewCreated runs the
 * set-up hooks in this order: initView, initViews, setupViews, initData(), initData(Bundle), onInitData,
 * bindListeners, bindEvents, bindClickListeners, initListeners.
 */
public abstract class BaseFragment<VB extends BindingHolder> extends RxFragment {

    /**
     * Set only in onAttach and only for a BaseActivity host; getOrCreateMessageHandler and
     * getLoadingDialog dereference it, so they need such a host.
     */
    public BaseActivity activity;
    /** Same as {@link #activity}. */
    public BaseActivity mActivity;
    /**
     * Set in onAttach; openActivity and openActivityWithExtras build their intents from it.
     */
    public Context context;

    public VB binding;
    /** Same as {@link #binding}, under the names some fragments use. */
    public VB viewBinding;
    public VB mBinding;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A subclass overrides either this or createViewBinding; if it overrides neither, the chain
     * ends in null.
     */
    public VB createBinding(LayoutInflater inflater, ViewGroup container) {
        return createViewBinding(inflater, container);
    }

    /**
     * Returns null unless overridden, and onCreateView calls getRoot on the result, so a subclass
     * must supply a binding here or in createBinding.
     */
    public VB createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void initView() { }
    public void initViews() { }
    public void setupViews() { }
    public void initData() { }
    public void initData(Bundle savedInstanceState) { }
    public void onInitData() { }
    public void bindListeners() { }
    public void bindEvents() { }
    public void bindClickListeners() { }
    public void initListeners() { }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof BaseActivity) {
            activity = mActivity = (BaseActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All three fields point to the same binding object, so a subclass may use any of them.
        binding = viewBinding = mBinding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initViews();
        setupViews();
        initData();
        initData(savedInstanceState);
        onInitData();
        bindListeners();
        bindEvents();
        bindClickListeners();
        initListeners();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every queued callback and message, so no posted task runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public Handler getHandler() {
        return handler;
    }

    public MessageHandler getOrCreateMessageHandler() {
        return activity.getOrCreateMessageHandler();
    }

    public LoadingDialog getLoadingDialog() {
        return activity.getLoadingDialog();
    }

    /**
     * Emits the first click and drops any further clicks for windowMillis after it. For example,
     * with 300 ms, taps at 0, 100 and 350 ms give two emissions, at 0 and 350. The view is looked
     * up under the binding root, so it must exist there, and the stream ends at DESTROY_VIEW, so a
     * rebuilt view needs new subscriptions.
     */
    public Observable<Object> throttledClicks(@IdRes int id, long windowMillis) {
        return RxView.clicks(binding.getRoot().findViewById(id)).cast(Object.class)
                .throttleFirst(windowMillis, TimeUnit.MILLISECONDS)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
    }

    public Observable<Object> throttleClicksById(@IdRes int id) {
        return throttledClicks(id, 300);
    }

    /**
     * Both clicks and throttleClicksById use a 300 ms window.
     */
    public Observable<Object> clicks(@IdRes int id) {
        return throttleClicksById(id);
    }

    public void openActivity(Class<?> clazz) {
        startActivity(new Intent(context, clazz));
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void openActivityWithExtras(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public String readText(EditText editText) {
        // A null view gives an empty string instead of a NullPointerException.
        return editText == null ? "" : editText.getText().toString();
    }

    public static <T> boolean isListEmpty(List<T> list) {
        // Treats null and an empty list alike.
        return list == null || list.size() == 0;
    }
}
