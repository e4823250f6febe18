package com.solnevel.living.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.solnevel.living.base.R;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import timber.log.Timber;

/**
 * An activity that hosts a single fragment, created from the class name passed in the intent.
 * Back presses and keyboard events ({@link #onKeyboardShown(int)} and {@link #onKeyboardHidden()})
 * are forwarded to the fragment.
 */
public class ActivityFragment extends BaseActivity {
    ////////////////////////////////////////////////////////////////////////////////
    //  Fields
    ////////////////////////////////////////////////////////////////////////////////

    FrameLayout contentLayout;
    Fragment currentFragment;

    ////////////////////////////////////////////////////////////////////////////////
    //  Life cycle / Base methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the resource id for the layout to be used to host the fragment.
     *
     * @return a layout resource id
     */
    public @LayoutRes
    int getLayoutId() {
        return R.layout.nb_activity_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        contentLayout = findViewById(R.id.fl_content);

        setupKeyboardListener();

        if (savedInstanceState != null) {
            // Avoid attaching multiple instances of the fragment.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
            return;
        }

        // Load fragment name from extra.
        String fragmentName = getIntent().getStringExtra("INTENT_KEY_FRAGMENT_NAME");
        if (fragmentName != null) {
            Timber.e("open fragment:%s", fragmentName);
            // Use fragment name to create instance of fragment.
            try {
                Class<?> fragmentClass = Class.forName(fragmentName);
                Object object = fragmentClass.getConstructor().newInstance();

                if (object instanceof Fragment) {
                    currentFragment = (Fragment) object;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (currentFragment == null) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentFragment.setArguments(extras);
        }

        // Attach fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_content, currentFragment, currentFragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        boolean selfHandled = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    // Don't call onBackPressed if selfHandled has been set to true already.
                    selfHandled = selfHandled || ((BaseFragment) fragment).onBackPressed();
                }
            }
        }

        if (!selfHandled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();

        if (currentFragment != null && currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onHideKeyboard();
        }
    }

    @Override
    protected void onKeyboardShown(int offset) {
        super.onKeyboardShown(offset);

        if (currentFragment != null && currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onShowKeyboard(offset);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Public methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Finishes the activity with given result code and intent.
     *
     * @param resultCode The result code to propagate back to the originating activity, often RESULT_CANCELED or RESULT_OK
     * @param data       The data to propagate back to the originating activity.
     */
    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
