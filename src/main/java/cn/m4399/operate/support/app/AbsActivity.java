/*
 * Activity that fills its window with one container and shows SDK pages in it. onCreate
 * instantiates the fragment class named in the intent and gives it the bundled arguments,
 * pushFragment replaces whatever the container shows, and back presses go first to the top
 * OperateFragment.
 */
package cn.m4399.operate.support.app;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.OperateFragment;

/**
 * Hosts the SDK's pages: the intent names the first fragment and its arguments (see HtmlFragment.Builder).
 */
public class AbsActivity extends FragmentActivity {
    static final String KEY_FRAGMENT = "AbsActivity.fragment", KEY_ARGS = "AbsActivity.arguments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(ResUtils.id("m4399_ope_fragment_container"));
        setContentView(container);

        String name = getIntent().getStringExtra(KEY_FRAGMENT);
        // On recreation the fragment manager restores the pages itself, so the first page is added
        // only on a fresh start.
        if (savedInstanceState == null && name != null) {
            // Built through the fragment factory from the class name, so the class needs a public
            // no-argument constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getBundleExtra(KEY_ARGS));
            pushFragment(fragment, false);
        }
    }

    public void pushFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(ResUtils.id("m4399_ope_fragment_container"), fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // Allowing state loss lets a push that comes after onSaveInstanceState go through instead
        // of throwing.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(ResUtils.id("m4399_ope_fragment_container"));
        // Non-SDK fragments, and SDK pages that don't consume the press, fall through to the
        // default back handling.
        if (!(top instanceof OperateFragment) || !((OperateFragment) top).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
