/*
 * Provides a base screen with a toolbar, an option bar, a fragment container and an optional
 * navigation drawer, and moves between fragments by class. onCreate inflates the layout and wires
 * the drawer only when the layout has one. move then swaps fragments into the container, tagging
 * each by class name; in back-stack mode it also records each one, so a later move to the same
 * class pops back to it. Each back-stack change restores the toolbar title saved in the shown
 * fragment's arguments. On each resume a crawler runs when the license allows the "crawl"
 * extension.
 */
package jp.obtator.lib;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import jp.obtator.lib.net.Crawler;
import jp.obtator.lib.util.V;
import jp.obtator.lib.view.SlideMenuLayout;

public abstract class BaseActivity extends ActionBarActivity implements FragmentManager.OnBackStackChangedListener{

	private Toolbar mToolbar;
    private Toolbar mOptionbar;
	private FrameLayout containerLayout;
    private SlideMenuLayout slideMenuLayout;

	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawer;

    private WeakReference<Crawler> crawlerWeakReference;

    private boolean isBackStack = true;

	/**
	 * Subclasses may return another layout; onCreate looks up its views by the same ids.
	 */
	protected int getLayoutResourceId () {
		return R.layout.ss_lib_activity_base;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResourceId());
		mToolbar  = V.find(this, R.id.toolbar);
        mOptionbar = V.find(this, R.id.optionbar);
		containerLayout =  V.find(this, R.id.container);
        slideMenuLayout = V.find(this, R.id.slide_menu);

		//ActionBar
		setSupportActionBar(mToolbar);
		// The drawer is optional. Layouts without drawer_layout get no toggle, and the home/up
		// button is hidden.
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (mDrawer != null) {
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.ss_lib_drawer_open, R.string.ss_lib_drawer_close) {
				@Override
				public void onDrawerClosed(View view) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
				}
			};
			mDrawer.setDrawerListener(mDrawerToggle);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}

        // Called here because the field's default alone does not register the back-stack listener.
        isBackStack(isBackStack);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle sees the item first, so a home tap opens or closes the drawer before
		// any other handling.
		return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) ||  super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced after state is restored, so the drawer indicator matches whether the drawer was
		// left open.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

    /**
     * Turning back-stack mode off also empties the stack: a null name with
     * POP_BACK_STACK_INCLUSIVE pops every entry. The listener is removed, so titles are no longer
     * restored.
     */
    public void isBackStack(boolean b) {
        isBackStack = b;
        if (isBackStack) {
            getSupportFragmentManager().addOnBackStackChangedListener(this);
        } else {
            getSupportFragmentManager().removeOnBackStackChangedListener(this);
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

	protected Toolbar getToolbar () {
		return mToolbar;
	}

    protected Toolbar getOptionbar () {
        return mOptionbar;
    }

    protected SlideMenuLayout getSlideMenuLayout() {
        return slideMenuLayout;
    }

    public void closeSlideMenu() {
        if (mDrawer != null) mDrawer.closeDrawers();
    }

	public void move (Class<? extends Fragment> classes){
        move(classes, null);
	}

    /**
     * Shows a fragment of the given class in the container, closing the drawer first.
     */
    public void move (Class<? extends Fragment> classes, Bundle args){
        closeSlideMenu();
        Fragment f;
        FragmentManager fm = getSupportFragmentManager();
        f = fm.findFragmentById(R.id.container);
        // There are three cases. If the class is already shown, nothing happens. In back-stack
        // mode, if an instance with that tag exists, the stack is popped down to its entry, which
        // flag 0 keeps. Otherwise a new instance is created.
        if (f != null && f.getClass().getName().equals(classes.getName())) {
            //同一クラスなのでスルー
        } else if (isBackStack && (f = fm.findFragmentByTag(classes.getName())) != null) {
            //下層にあるバックスタックまでポップさせる
            fm.popBackStack(classes.getName(), 0);
        } else {
            try {
                // The class needs a public no-argument constructor. If instantiation fails, the
                // exceptions are only printed and the container is left unchanged.
                Fragment fragment = classes.newInstance();
                if (args == null) args = new Bundle();
                // Stores the title shown before the move; the toolbar must have a title here, or
                // toString throws. onBackStackChanged puts this title back when the fragment
                // becomes current.
                args.putString("__toolbar_title",getToolbar().getTitle().toString());
                fragment.setArguments(args);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.container, fragment, classes.getName());
                if (isBackStack) {
                    // The entry name equals the tag, which is what lets a later move pop back to
                    // it by class name.
                    ft.addToBackStack(classes.getName());
                }
                ft.commit();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isBackStack) {
            FragmentManager fm = getSupportFragmentManager();
            // With one entry or none, back finishes the activity instead of popping to an empty
            // container. For example, after a single move the count is 1, so back exits.
            if (fm.getBackStackEntryCount() <= 1) {
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    public void openOptionbar (final View view) {
        // Slides the option bar from one bar-height below its place up to its place over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getOptionbar(), "translationY",
                getOptionbar().getHeight(), 0);
        animator.setDuration(300);
        animator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is attached and the bar made visible only when the animation starts.
                getOptionbar().addView(view);
                getOptionbar().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void onBackStackChanged () {
        // The menu is rebuilt so it reflects the fragment now shown.
        invalidateOptionsMenu();

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f != null) {
            Bundle b = f.getArguments();
            if (b != null) {
                // The title comes from the arguments that move stored; a fragment whose arguments
                // lack that key sets a null title.
                getToolbar().setTitle(b.getString("__toolbar_title"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseApplication app = (BaseApplication)getApplication();
        // Checks that the license is initialised, because license.init runs in a background task
        // and may not have finished by the first resume.
        if (app.license.isInitialized() && app.license.isExtention("crawl")) {
            // Held weakly: the instance is reused across resumes while it is still reachable and
            // recreated otherwise. execute is called on every qualifying resume.
            Crawler crawler = crawlerWeakReference == null ? null : crawlerWeakReference.get();
            if (crawler == null) {
                crawler = new Crawler(app);
                crawlerWeakReference = new WeakReference<>(crawler);
            }
            crawler.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BaseApplication app = (BaseApplication)getApplication();
        if (app.license.isExtention("crawl")) {
            if (crawlerWeakReference != null) {
                // Only the reference is dropped; nothing here stops the crawler.
                crawlerWeakReference.clear();
                crawlerWeakReference = null;
            }
        }
    }
}
