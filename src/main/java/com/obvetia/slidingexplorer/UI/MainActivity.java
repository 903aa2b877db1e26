/*
 * Hosts the file browser: a navigation drawer of storage locations and favorites beside a content
 * frame that shows one file fragment at a time. onCreate reads the sort, theme, APK-image and
 * translucency preferences into static fields and picks the theme and layout from them. It also
 * turns on pick mode for content-picking intents, chooses the starting directory and fills the
 * drawer adapter. onResume compares those stored values with the current preferences and recreates
 * the activity when any differs, so settings changed in SettingsActivity take effect. The static
 * fields are shared process-wide and hold the values of the most recently created instance.
 */
package com.obvetia.slidingexplorer.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.obvetia.slidingexplorer.DialogFragments.DonationDialogFragment;
import com.obvetia.slidingexplorer.DialogFragments.NewItemDialogFragment;
import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.adapters.NavAdapter;
import com.obvetia.slidingexplorer.applications.ExternalStorage;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.Shortcuts;
import com.obvetia.slidingexplorer.fragments.FileGridFragment;
import com.obvetia.slidingexplorer.fragments.FileListFragment;
import com.obvetia.slidingexplorer.utils.StorageUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MainActivity extends Activity {

    /**
     * Possible values of CURRENT_VIEW.
     */
    public static final int LIST = 0;
    public static final int GRID = 1;

    private ListView mList;
    /**
     * Which layout refreashAll treats as the current one; it starts as LIST.
     */
    public static int CURRENT_VIEW = LIST;
    public static DrawerLayout mDrawerLayout;
    public static NavAdapter adapter;
    public static boolean rootEnabled;
    public static boolean loadApkImage;
    public static boolean translucentChoice;
    public static String themeChoice;
    public static int sortChoice;
    private ActionBarDrawerToggle mDrawerToggle;
    public Bundle extras;
    /**
     * True when the launching intent's action ends in get_content, ignoring case, and false when
     * the intent has no action. An action that does not match leaves the previous value.
     */
    public static boolean mPickMode;
    /**
     * Set by the favorite-removal dialog: false when the dialog opens, true once Remove is
     * clicked.
     */
    public static boolean delete = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These four values are the baseline that onResume compares against; any difference there
        // triggers recreate().
        sortChoice = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                "sort_selection", 0);
        themeChoice = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "theme_selection", "Classic");
        loadApkImage = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "load_apk_toggle", false);
        translucentChoice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "enable_translucent_toggle", false);
        StorageUtils.getStorageList();

        extras = getIntent().getExtras();

        // setTheme runs before setContentView and super.onCreate so that the chosen theme applies
        // to the inflated layout.
        if (translucentChoice) {
            if (themeChoice.equals("Dark")) {
                setTheme(R.style.Theme_Real_dark_theme);
                setContentView(R.layout.main_traslucent_dark);
            } else {
                setTheme(R.style.Theme_FileManager);
                setContentView(R.layout.main_translucent);
            }
            // The translucent layouts get a tinted status bar; setupTransparentTints does nothing
            // below KitKat.
            setupTransparentTints(this, "#00bcd4");
        } else if (themeChoice.equals("Dark")) {
            if (isMaterial()) {
                setTheme(R.style.Theme_Real_dark_theme_no_bar);
            } else {
                setTheme(R.style.Theme_Real_dark_theme_no_bar);
            }
            setContentView(R.layout.main_dark);
        } else {
            if (isMaterial()) {
                setTheme(R.style.Theme_Material_theme);
            } else {
                setTheme(R.style.Theme_Material_theme);
            }
            setContentView(R.layout.main);
        }

        super.onCreate(savedInstanceState);

        // Also the baseline for onResume's check, and it decides whether the drawer gets a "/"
        // entry.
        rootEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "enable_root_toggle", false);
        if(getIntent().getAction() != null){
            String action = getIntent().getAction();

            // Any action whose lower-cased form ends in get_content, such as the platform
            // GET_CONTENT action, switches the activity into pick mode.
            if(action.toLowerCase().endsWith("get_content")){
                Toast.makeText(this, "Choose File", Toast.LENGTH_LONG).show();
                mPickMode = true;
            }
        }else{
            mPickMode = false;
        }

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        mList = (ListView)findViewById(R.id.left_drawer);


        // On a fresh launch without extras, the content frame opens at the external storage root.
        // When extras carry a non-empty "File name", the back stack is cleared and that path is
        // opened. Extras without that key fall back to the external storage root.
        if (extras == null && savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new FileListFragment(
                    new File(Environment.getExternalStorageDirectory().getPath()))).commit();
        } else if (extras == null && savedInstanceState != null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame,
                    getFragmentManager().findFragmentById(R.id.content_frame));
        } else {
            String path = extras.getString("File name");
            if (path != null && path.length() > 0) {
                getFragmentManager().popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, new FileListFragment(
                        new File(path))).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.content_frame, new FileListFragment(
                        new File(Environment.getExternalStorageDirectory().getPath()))).commit();
            }
        }
        // Drawer order is: external storage, the removable SD card if one is found, "/" only when
        // root is enabled, the system root directory, the favorites header, then each saved
        // shortcut. The long-click handler depends on every entry up to the header being a fixed
        // location.
        adapter = new NavAdapter(this);
        adapter.add(new File(Environment.getExternalStorageDirectory().getPath()));
        ExternalStorage storage = new ExternalStorage(this);
        if (storage.getSD() != null) {
            File ext = storage.getSD();
            ext.setExternalSd(true);
            adapter.add(ext);
        }
        if (rootEnabled) {
            adapter.add(new File("/"));
        }
        adapter.add(new File(Environment.getRootDirectory()));

        // This entry marks where the favorites begin; the shortcuts added after it are the
        // removable ones.
        adapter.add(new File(getString(R.string.favorite) + "             ", true));
        for (File f : Shortcuts.getAll(this)) {
            adapter.add(f);
        }
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the whole back stack so Back does not return into the previously browsed
                // location, then opens the tapped entry without adding a back stack entry.
                getFragmentManager().popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);

                getFragmentManager().beginTransaction().replace(R.id.content_frame, new FileListFragment(
                        adapter.getItem(i))).commit();

                // mDrawerLayout is null when the inflated layout has no view with the drawer id.
                if (mDrawerLayout != null)mDrawerLayout.closeDrawers();
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {

                // The entries up to the favorites header are fixed locations, not favorites
                int header = 0;
                // For example, with external storage, SD card, system root and the header, header
                // ends at 3, so positions 0 to 3 only show the toast.
                while (!adapter.getItem(header).isHeader())
                    header++;
                if (position <= header) {
                    Toast.makeText(MainActivity.this,
                            getString(R.string.not_removable_text), Toast.LENGTH_LONG).show();
                } else {
                    delete = false;
                    // loc captures the position so that the Remove handler acts on the entry that
                    // was long-pressed.
                    final int loc = position;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.remove_fav_text))
                            .setMessage(
                                    getString(R.string.remove_confirmation)
                                            + " "
                                            + adapter.getItem(position).getName()
                                            + " from favorites?")
                            .setPositiveButton(getString(R.string.remove_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            delete = true;
                                            File obj = adapter.getItem(loc);
                                            // The entry is fetched before it is removed from the
                                            // drawer, so the same object can then be removed from
                                            // the stored shortcuts.
                                            adapter.remove(loc);
                                            Shortcuts.remove(MainActivity.this, obj);
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                }

                // Consumed, so the entry is not also opened.
                return true;
            }
        });


        // The Light theme uses ic_drawer and creates the toggle only when a drawer exists; other
        // themes use ic_action_menu and always create it.
        if (themeChoice.equals("Light")) {
            if (mDrawerLayout != null) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                        R.drawable.ic_drawer,
                        R.string.app_name,
                        R.string.app_name) {

                    /**
                     * Called when a drawer has settled in a completely closed state.
                     */
                    public void onDrawerClosed(View view) {
                        invalidateOptionsMenu();
                    }

                    /**
                     * Called when a drawer has settled in a completely open state.
                     */
                    public void onDrawerOpened(View drawerView) {

                        invalidateOptionsMenu();
                    }
                };
            }

        }else{
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_action_menu,
                    R.string.app_name,
                    R.string.app_name) {

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu();
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {

                    invalidateOptionsMenu();
                }
            };
        }


        // The toggle is set as drawer listener only when a drawer exists; onPostCreate and
        // onConfigurationChanged check the same condition before touching the toggle.
        if(mDrawerLayout != null){
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

            mDrawerLayout.setDrawerListener(mDrawerToggle);

            if(getActionBar() != null){
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setHomeButtonEnabled(true);
                getActionBar().setDisplayShowTitleEnabled(true);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(mDrawerLayout != null)mDrawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mDrawerLayout != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Returns false, so the isMaterial checks in onCreate always take their else branch.
     */
    public static boolean isMaterial() {
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The query hint is coloured through HTML font markup: white by default, and dark grey
        // with a dark search icon on the Light theme.
        final MenuItem search = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) search.getActionView();
        String color = "#ffffff";
        if (themeChoice.equals("Light")) {
            color = "#494949";
            search.setIcon(R.drawable.action_search_dark);
        }
        searchView.setQueryHint(Html.fromHtml("<font color='" + color + "'>"
                + getString(R.string.search_hint) + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(String newText) {
                return false;
            }

            // A submitted query opens a new FileListFragment with the query in its arguments under
            // the key query. It replaces the current content without a back stack entry, and
            // returning false leaves the SearchView's default handling in place.
            public boolean onQueryTextSubmit(String query) {
                search.collapseActionView();
                Bundle arguments = new Bundle();
                arguments.putString("query", query);
                FileListFragment searchFragment = new FileListFragment();
                searchFragment.setArguments(arguments);
                MainActivity.this.switchPage(searchFragment, false);
                return false;
            }
        });
        MenuItem add = menu.findItem(R.id.newFolder);
        // Hidden while the drawer is open; the drawer callbacks call invalidateOptionsMenu, so
        // this runs again whenever the drawer opens or closes.
        add.setVisible(!isDrawerOpen());
        return true;

    }

    @Override
    protected void onResume() {

        super.onResume();
        boolean root = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "enable_root_toggle", false);

        // Preferences private to this activity, separate from the default shared preferences that
        // hold the settings.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

        boolean dialogShowed = sharedPref.getBoolean("first_time_dialog",false);

        // The welcome dialog appears once: the flag is stored right after the dialog is shown.
        if(!dialogShowed){

            final DonationDialogFragment donationDialogFragment = DonationDialogFragment.newInstance(
                    getString(R.string.welcome),
                    getString(R.string.join_summary));

            donationDialogFragment.show(
                    getFragmentManager(),
                    DonationDialogFragment.TAG);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("first_time_dialog",true);
            // commit writes synchronously, so the flag is saved before onResume continues.
            editor.commit();
        }


        String themeChoosen = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "theme_selection", "Classic");
        int currentSort = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("sort_selection", 0);
        boolean checkApkLoad = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "load_apk_toggle", false);
        boolean checkTransBar = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "enable_translucent_toggle", false);

        // A change in any of the five settings since onCreate read them rebuilds the activity; for
        // example, switching the theme from Classic to Dark makes themeChoosen differ from
        // themeChoice.
        if (root != rootEnabled
                || currentSort != sortChoice
                || checkApkLoad != loadApkImage
                || !themeChoosen.equals(themeChoice)
                || translucentChoice != checkTransBar) {

            // The back stack is cleared, then recreate() rebuilds the activity and reruns
            // onCreate, which reloads the static fields from the current preferences.
            getFragmentManager().popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean r = true;

        // The drawer toggle gets the first chance at the selection, such as a tap on the home
        // button, and consumes it when it handles it.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            case R.id.newFolder:
                // The new item dialog targets the directory reported by
                // FileListFragment.getDirectory().
                NewItemDialogFragment newItemDialogFragment = NewItemDialogFragment.newInstance(
                        getString(R.string.create_new),
                        new File(FileListFragment.getDirectory())
                );
                newItemDialogFragment.show(getFragmentManager(),NewItemDialogFragment.TAG);
                break;

            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;



            default:
                // Unhandled items fall through to the framework, and its result is returned.
                r = super.onOptionsItemSelected(item);
        }

        return r;
    }

    /**
     * Replaces the content with the other layout for path: a list fragment when CURRENT_VIEW is
     * GRID, and a grid fragment otherwise. The transaction is added to the back stack, and a pop
     * is then requested.
     */
    public void refreashAll(String path){
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        if (CURRENT_VIEW == GRID)
            trans.replace(R.id.content_frame,
                    new FileListFragment(new File(path)));
        else
            trans.replace(R.id.content_frame,
                    new FileGridFragment(new File(path)));
        trans.addToBackStack(null);
        trans.commit();
        getFragmentManager().popBackStack();

    }

    public static void setupTransparentTints(Activity context, String color) {

        // The tint manager is used only on KitKat and later. An empty color string enables tinting
        // without setting a color, and any other string must be a form Color.parseColor accepts,
        // such as "#00bcd4".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            SystemBarTintManager tintManager = new SystemBarTintManager(context);

            tintManager.setStatusBarTintEnabled(true);

            if (color.length() > 0) tintManager.setStatusBarTintColor(Color.parseColor(color));

        }
    }

    public static boolean isDrawerOpen(){

        // Returns false when the layout has no drawer; otherwise it checks the START, LEFT and
        // RIGHT gravities.
        return (mDrawerLayout != null) && (mDrawerLayout.isDrawerOpen(Gravity.START)|| mDrawerLayout.isDrawerOpen(Gravity.LEFT)||mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
    }

    public final void switchPage(Fragment fragment, boolean backstack) {

        // Makes sure the fragment has a non-null arguments bundle before the transaction.
        Bundle data = fragment.getArguments();

        if (data == null)data = new Bundle();

        fragment.setArguments(data);


        // With backstack true, Back returns to the previous content; the search submit passes
        // false.
        if (backstack) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

        } else {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

        }
    }
}
