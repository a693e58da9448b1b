/*
 * Base for the SDK's fragment pages. onCreateView calls prepare, then inflates getLayoutId into
 * rootView and calls initViews, so subclasses read arguments in prepare and bind views in
 * initViews. finishPage runs onExit, then either pops the parent back stack or finishes the
 * activity, and pushFragment hands new pages to the hosting AbsActivity.
 */
package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.AppConfig;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.support.app.AbsActivity;

public abstract class OperateFragment extends Fragment {
    /**
     * Null until onCreateView inflates the layout, and it stays null when prepare declines;
     * findView reads it.
     */
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * @return false to build no view
     */
    protected boolean prepare() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!prepare()) {
            return null;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    /**
     * @return true when the back press is consumed
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called when the page is left through finishPage.
     */
    public void onExit() {
    }

    public void finishPage() {
        onExit();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Pops one page when earlier pages were pushed with addToBackStack; otherwise this is the
        // last page, so the whole host activity closes.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    public void finishFragment() {
        finishPage();
    }

    protected AppConfig getConfig() {
        return AppContext.getConfig();
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected void pushFragment(Fragment fragment, boolean addToBackStack) {
        ((AbsActivity) getActivity()).pushFragment(fragment, addToBackStack);
    }
}
