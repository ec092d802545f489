package app.vpnservice.ui.base;

import android.app.Activity;
import android.os.Bundle;

import lib.sly.core.dispatch.MessageDispatcher;

/**
 * Screen base: content from getLayoutId(), then initViews and initListeners. The screen is
 * subscribed to the message bus from onCreate until onDestroy.
 */
public abstract class BaseActivity extends Activity {

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initListeners();
        MessageDispatcher.register(this);
    }

    public void initViews(Bundle savedInstanceState) {
    }

    public void initListeners() {
    }

    @Override
    public void onDestroy() {
        MessageDispatcher.unregister(this);
        super.onDestroy();
    }
}
