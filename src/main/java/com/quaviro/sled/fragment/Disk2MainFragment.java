/*
 * Runs the file-storage main screen. It reads a per-user cached list of category sort models,
 * shows them in a sort bar, and swaps child list pages inside one container when the user picks a
 * category. Each category page is built once, given the shared go-next, selection and item-binding
 * listeners plus the current operate mode and read-only flag, and kept in a map. Opening a
 * subdirectory goes through the go-next listener, which switches to the directory title bar; back
 * presses pop the child back stack and restore the title and current page. Guide overlays start
 * after sort data arrives, and empty hooks let subclasses add permission display and further guide
 * steps.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.DiskGuideComponent.LinkComponent;
import com.quaviro.sled.DiskGuideComponent.ViewTypeChooseComponent;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPreferencesManager;
import com.quaviro.sled.utils.DiskSerializeUtil;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2SearchBarView;
import com.quaviro.sled.view.Disk2SortView;
import com.quaviro.sled.view.NoPermissionUseDiskView;
import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Disk2MainFragment extends TabItemFragment {

    /**
     * Organization category page; assigned only when switchViewType first builds the org page.
     */
    protected Disk2OrgFileListFragment departFragment;

    /**
     * Page whose content is visible now; the sort click handler and getCurrentDirId read it, and
     * changeCurrentFragment sets it.
     */
    protected Fragment currentFragment;

    /**
     * Category page last shown by switchViewType; back navigation returns here when one back-stack
     * entry remains, and getFullPath starts its path from it.
     */
    protected Fragment lastRootFragment;

    protected NoPermissionUseDiskView noPermissionToUseDiskView;

    /**
     * Listeners handed to each new child page in switchViewType; the My Attention page gets none
     * of them.
     */
    protected Method.Action1<Disk2ItemView> onBindingDiskItemViewListener;
    protected Method.Func2<DiskModel, Boolean, Boolean> onDiskModelSelectedListener;

    protected Disk2SearchBarView disk2SearchBarView;
    protected Disk2SortView disk2SortView;

    protected TextView titleView;
    //导航条
    protected View directoryTitleBarLayout;
    protected View directoryBackView;
    protected TextView directoryTitleView;
    /**
     * Copied into each child page only when that page is created, so a later change does not reach
     * pages already held in fragmentArray.
     */
    protected OperateMode operateMode = OperateMode.NORMAL;
    /**
     * Compared against each newly loaded sort list and reset to null whenever the list is
     * reloaded.
     */
    private DiskSortNameModel.SortModel curSortModel;
    private List<DiskSortNameModel.SortModel> sortModels;
    /**
     * Cached category pages keyed by the type number as text, or for custom categories by the type
     * followed by the class id, so each custom category keeps its own page.
     */
    protected HashMap<String, CMBaseFragment> fragmentArray = new HashMap<>();
    /**
     * Category last switched to; while null, tryUpdateSortName reloads the sort data.
     */
    protected DiskSortNameModel.SortModel sortModelType;
    protected long animDura = 300;
    /**
     * Disposed on every resume and on destroy, so no earlier subscription outlives those points.
     */
    protected Disposable mSubscription;
    /**
     * Login user id read once when this object is constructed.
     */
    protected String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    /**
     * Non-null once the first guide has been started, which stops it from being started again on
     * this instance.
     */
    protected ViewTypeChooseComponent firstGuideComponent;

    public static enum OperateMode {
        NORMAL,
        SELECT,
        SELECT_MULTIPLE,
        ONLY_SELECT_DIR  //只选择目录
    }

    /**
     * Child pages call this when they open a subpage: the header switches to the directory bar,
     * the subpage's title is shown and it becomes the current page; adding it to the back stack is
     * left to the caller.
     */
    protected Method.Action1<CMBaseFragment> onGoNextFragmentListener = new Method.Action1<CMBaseFragment>() {

        @Override
        public void invoke(CMBaseFragment f) {

            setBarLayout(false);
            setTitleBarViews(f);

            changeCurrentFragment(f);

        }
    };

    /**
     * Passed to each child page as it is created.
     */
    protected boolean readOnly = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.disk2_main_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // With the compile-time disk flag off, a server fetch of the categories is forced on every
        // view creation.
        if (!ATCompileUtil.DISK_ENABLED) {
            tryUpdateSortName(true);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    private void onShowGuide() {
        // Runs the first guide on the UI thread 200 ms later.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFirstGuideView();
            }
        }, 200);

    }

    protected void showFirstGuideView() {
        // Any of the three static guide flags set means a guide overlay is already up, so another
        // is not stacked on it.
        if (DiskSerializeUtil.isShowGuide1 || DiskSerializeUtil.isShowGuide2 || DiskSerializeUtil.isShowGuide3) {
            return;
        }
        if (firstGuideComponent != null) {
            return;
        }
        // Flag stays set while this step is visible and is cleared in the next-step callback.
        DiskSerializeUtil.isShowGuide1 = true;

        firstGuideComponent = new ViewTypeChooseComponent();
        firstGuideComponent.setOnNextListener(new Method.Action() {
            @Override
            public void invoke() {
                DiskSerializeUtil.isShowGuide1 = false;
                // Recorded persistently so showDiskGuide and onFragmentResume will not start the
                // first step again.
                DiskSerializeUtil.setHasBeenShownDiskGuide(true);
                showOptionMoreView(); //下一步引导添加文件夹
            }
        });

        showGuideView(disk2SortView, firstGuideComponent);
    }

    protected void showGuideView(final View targetView, final LinkComponent component) {
        showGuideView(targetView, component, null);
    }

    /**
     * Builds an overlay that dims the screen at alpha 150 and highlights the target with corner 5
     * and padding 10; it dismisses itself on touch and does not pass outside touches through. When
     * it is dismissed, the component's next action runs, and that is how one guide step chains to
     * the next. The optional callback can adjust the builder before the guide is created.
     */
    protected void showGuideView(final View targetView, final LinkComponent component, final Method.Action1<GuideBuilder> guideBuilderAction1) {

        // An inactive tab shows no guide; the same check runs again just before showing, after the
        // guide is built.
        if (mode == Mode.TAB && !isActive) {
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setHighTargetCorner(5)
                .setHighTargetPadding(10)
                .setOverlayTarget(false)
                .setAutoDismiss(true)
                .setOutsideTouchable(false);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                if (component != null && component.getNextAction() != null) {
                    component.getNextAction().invoke();
                }
            }
        });

        builder.addComponent(component);
        if (guideBuilderAction1 != null) {
            guideBuilderAction1.invoke(builder);
        }

        Guide guide = builder.createGuide();
        component.setGuide(guide);
        guide.setShouldCheckLocInWindow(true);
        if (mode == Mode.TAB && !isActive) {
            return;
        }
        guide.show(getBaseActivity());
    }

    /**
     * Next guide step after the sort bar guide; empty here, for subclasses to fill.
     */
    protected void showOptionMoreView() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.title_view);
        directoryTitleBarLayout = findViewById(R.id.directory_title_bar_layout);
        directoryBackView = findViewById(R.id.directory_back_view);
        directoryTitleView = (TextView) findViewById(R.id.directory_title_view);
        disk2SortView = (Disk2SortView) findViewById(R.id.disk_sort_view_disk_main_fragment);
        disk2SearchBarView = (Disk2SearchBarView) findViewById(R.id.disk2_search_bar_view_main_fragment);
        noPermissionToUseDiskView = (NoPermissionUseDiskView) findViewById(R.id.no_permission_to_use_disk);


    }

    /**
     * A non-empty cached list is used directly; a null or empty cache triggers a server fetch
     * whose result goes to initSortView. A fetch failure is only logged.
     */
    private void initSortName() {
        try {
            List<DiskSortNameModel.SortModel> tmpData = loadSortModelCache();
            if (tmpData != null && !tmpData.isEmpty()) {
                initSortView(tmpData);
            } else {
                Disk2Util.getCategorySort(
                        new Method.Action1<ArrayList<DiskSortNameModel.SortModel>>() {
                            @Override
                            public void invoke(ArrayList<DiskSortNameModel.SortModel> cachedSortModelList) {

                                initSortView(cachedSortModelList);

                            }
                        }, new Method.Action1<Throwable>() {
                            @Override
                            public void invoke(Throwable throwable) {
                                LogPrint.debug("");
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posted to the UI thread because the list can arrive from a network callback.
     */
    private void initSortView(List<DiskSortNameModel.SortModel> sortModels) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the current model is absent from the list, the first category is selected.
                // For example, with curSortModel null and a list without null entries,
                // contains(null) is false, so item 0 is shown.
                if (sortModels != null && !sortModels.isEmpty() && !sortModels.contains(curSortModel)) {
                    curSortModel = null;
                    switchViewType(sortModels.get(0));
                }
                disk2SortView.setDatas(sortModels);
                // The guide starts only for a non-empty list, a guide not yet shown and an active
                // fragment.
                if (sortModels != null && sortModels.size() > 0 && !DiskSerializeUtil.getHasBeenShownDiskGuide() && isActive) {
                    showDiskGuide();
                }
                // Qualified with the outer instance because the parameter shadows the field of the
                // same name.
                Disk2MainFragment.this.sortModels = sortModels;
            }
        });

    }


    /**
     * The first guide runs if it was never shown and the sort bar has items. Otherwise, if the
     * second guide was never shown, the option step runs directly.
     */
    protected void showDiskGuide() {
        if (!isActive) {
            return;
        }

        if (!DiskSerializeUtil.getHasBeenShownDiskGuide() && disk2SortView != null && disk2SortView.size() > 0) {
            onShowGuide();
        } else if (!DiskSerializeUtil.getHasBeenShownDiskGuide2()) {
            showOptionMoreView();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }

        // A true result means the cached category list is empty and the no-permission state was
        // applied, so no guide is started.
        if(tryUpdateSortName(false)){
            return;
        }
        if (!DiskSerializeUtil.getHasBeenShownDiskGuide() && disk2SortView != null && disk2SortView.size() > 0) {
            showDiskGuide();
        }
    }


    /**
     * In forced mode the categories are fetched from the server, and on success the non-forced
     * path runs again if the cache can now be read. In non-forced mode a null cache triggers the
     * same fetch and retry, an empty cache switches to the no-permission view and returns true,
     * and a non-empty cache switches to the normal view. Each path that does not return early then
     * reloads the sort bar whenever no category is chosen, the bar is empty, or the cached list
     * differs from the bar's data.
     */
    private boolean tryUpdateSortName(boolean forceUpdate) {
        if (forceUpdate) {
            LogPrint.debug("tryUpdateSortName", "1 tryUpdateSortName:" + mode.name());
            Disk2Util.getCategorySort(new Method.Action1<ArrayList<DiskSortNameModel.SortModel>>() {
                @Override
                public void invoke(ArrayList<DiskSortNameModel.SortModel> result) {
                    // Only an unreadable cache stops the retry; an empty one still reruns and ends
                    // in the no-permission branch.
                    if (loadSortModelCache() != null) {
                        LogPrint.debug("tryUpdateSortName", "2 tryUpdateSortName:" + mode.name());
                        tryUpdateSortName(false);
                    }
                }
            }, new Method.Action1<Throwable>() {
                @Override
                public void invoke(Throwable throwable) {

                }
            });
        } else {
            if (loadSortModelCache() == null) {
                Disk2Util.getCategorySort(new Method.Action1<ArrayList<DiskSortNameModel.SortModel>>() {
                    @Override
                    public void invoke(ArrayList<DiskSortNameModel.SortModel> result) {
                        if (loadSortModelCache() != null) {
                            tryUpdateSortName(false);
                        }
                    }
                }, new Method.Action1<Throwable>() {
                    @Override
                    public void invoke(Throwable throwable) {

                    }
                });


            } else if (loadSortModelCache().isEmpty()) {
                // The back button is offered only in normal mode.
                setHasPermissionToUseDiskView(false, mode == Mode.NORMAL, noPermissionToUseDiskView);
                return true;
            } else {
                setHasPermissionToUseDiskView(true, mode == Mode.NORMAL, noPermissionToUseDiskView);
            }
        }
        // In forced mode this runs at once with whatever was cached before the fetch returns.
        if (loadSortModelCache() != null && !loadSortModelCache().isEmpty()) {
            //初始化类型
            if (sortModelType == null || ((disk2SortView != null && disk2SortView.size() <= 0) || !loadSortModelCache().equals(disk2SortView.getData()))) {
                curSortModel = null;
                sortModelType = null;
                initSortName();
            }
        } else if (loadSortModelCache() != null && disk2SortView != null && !loadSortModelCache().equals(disk2SortView.getData())) {
            curSortModel = null;
            sortModelType = null;
            initSortName();
        }
        return false;
    }

    /**
     * Applies the permission state; empty here, for subclasses.
     */
    protected void setHasPermissionToUseDiskView(boolean hasPermission, boolean showBackBtn, NoPermissionUseDiskView noPermissionToUseDiskView) {

    }

    @Override
    public void onDestroy() {
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        // Unregistered before the superclass tears down.
        CommonEventBus.getInstance().unregisterEventBus(this);
        super.onDestroy();
    }

    /**
     * Reads the list stored under the key sortModelCache_v2 for the current login user. Any
     * failure yields null, which callers treat as nothing cached; an empty list instead means the
     * user has no categories and is shown as no permission.
     */
    public static List<DiskSortNameModel.SortModel> loadSortModelCache() {
        try {
            return (List<DiskSortNameModel.SortModel>) SharedPreferencesManager.readCompositeObject(BaseApplication.Instance, "sortModelCache_v2", ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes under the same key and user id that loadSortModelCache reads, so a saved list is
     * visible to it for the same user.
     */
    public static void saveCache(ArrayList<DiskSortNameModel.SortModel> data) {
        SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance, "sortModelCache_v2", ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), data);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        directoryBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        disk2SearchBarView.setOnSortClickListener(new Method.Action1<View>() {
            @Override
            public void invoke(View view) {

                // Sorting applies only to plain file-list pages; the callback reloads that page
                // once a sort name is chosen.
                if (currentFragment == null) {
                    return;
                }
                if (currentFragment instanceof Disk2FileListFragment) {
                    final Disk2FileListFragment fileListFragment = (Disk2FileListFragment) currentFragment;
                    Disk2FileListFragment.sortList(getContext(), new Method.Action1<String>() {
                        @Override
                        public void invoke(String sortName) {
                            fileListFragment.reload();
                        }
                    });
                }

            }
        });
        disk2SearchBarView.setOnStartSearchListener(new Method.Action1<Intent>() {
            @Override
            public void invoke(Intent intent) {
                if (null != intent) {
                    // Search started during multi-select passes single-select mode in the intent
                    // extra.
                    if (operateMode == OperateMode.SELECT_MULTIPLE) {
                        intent.putExtra("operateMode", OperateMode.SELECT);
                    }
                }

            }
        });
        disk2SortView.setListener(new Disk2SortView.SwitchViewTypeListener() {
            @Override
            public void switchViewType(Disk2SortView.Disk2SortAdapter adapter, DiskSortNameModel.SortModel sortModel) {
                // A null selection from the sort bar is ignored.
                if (sortModel == null) {
                    return;
                }
                Disk2MainFragment.this.switchViewType(sortModel);
            }
        });

    }

    /**
     * One transaction hides every cached page, then shows the chosen one, creating and adding it
     * on first use. Each category type gets its own page class, with the same listeners, operate
     * mode and read-only flag. The chosen page then becomes the current page and the root, and the
     * title and top bar follow it.
     */
    protected void switchViewType(DiskSortNameModel.SortModel sortModel) {

        sortModelType = sortModel;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        for (Fragment f : fragmentArray.values()) {
            ft.hide(f);
        }
        CMBaseFragment f;
        int viewType = sortModel.getType();
        String fragmentArraykey = null;
        if (viewType == DiskSortNameModel.NO_STATIC_TYPE) {
            // Int plus String concatenation gives the type's digits followed by the class id.
            fragmentArraykey = viewType + sortModel.getClassId();
        } else {
            fragmentArraykey = String.valueOf(viewType);
        }
        f = fragmentArray.get(fragmentArraykey);
        if (f == null) {
            if (viewType == DiskSortNameModel.STATIC_TYPE_PRIVATE) {
                Disk2MyselfFileListFragment f1 = new Disk2MyselfFileListFragment();
                f1.setOnGoNextFragmentListener(onGoNextFragmentListener);
                f1.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                f1.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
                f1.setOperateMode(operateMode);
                f1.setReadOnly(readOnly);
                f = f1;
            } else if (viewType == DiskSortNameModel.STATIC_TYPE_TEAM) {
                Disk2TeamListFragment f1 = new Disk2TeamListFragment();
                f1.setListener(onGoNextFragmentListener);
                f1.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                f1.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
                f1.setOperateMode(operateMode);
                f1.setReadOnly(readOnly);
                f = f1;
            } else if (viewType == DiskSortNameModel.STATIC_TYPE_ORG) {
                Disk2OrgFileListFragment f1 = new Disk2OrgFileListFragment();
                departFragment = f1;
                f1.setHasOtherOrg(true);
                f1.setOnGoNextFragmentListener(onGoNextFragmentListener);
                f1.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                f1.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
                f1.setOperateMode(operateMode);
                f1.setReadOnly(readOnly);
                // Organization and open pages never allow upload or editing.
                f1.setIsUploadAble(false);
                f1.setEditable(false);
                f = f1;
            } else if (viewType == DiskSortNameModel.STATIC_TYPE_PUBLIC) {
                Disk2PublicFileListFragment f1 = new Disk2PublicFileListFragment();
                f1.setOnGoNextFragmentListener(onGoNextFragmentListener);
                f1.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                f1.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
                f1.setOperateMode(operateMode);
                f1.setReadOnly(readOnly);
                f = f1;
            } else if (viewType == DiskSortNameModel.STATIC_TYPE_OPEN) {
                Disk2OpenFileListFragment f1 = new Disk2OpenFileListFragment();
                f1.setOnGoNextFragmentListener(onGoNextFragmentListener);
                f1.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                f1.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
                f1.setSortModel(sortModel);
                f1.setOperateMode(operateMode);
                f1.setReadOnly(readOnly);
                f1.setIsUploadAble(false);
                f1.setEditable(false);
                f = f1;
            } else if (viewType == DiskSortNameModel.NO_STATIC_TYPE) {
                Disk2PublicFileListFragment f1 = new Disk2PublicFileListFragment();
                f1.setOnGoNextFragmentListener(onGoNextFragmentListener);
                f1.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                f1.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
                f1.setSortModel(sortModel);
                f1.setOperateMode(operateMode);
                f1.setReadOnly(readOnly);
                f1.setIsUploadAble(false);
                // Custom categories are editable only when their public class model grants edit
                // permission; a missing model means not editable.
                f1.setEditable(sortModel.getPublicListClassModel() != null ? sortModel.getPublicListClassModel().getPermissions().isEditable() : false);
                f = f1;
            } else if (viewType == DiskSortNameModel.TYPE_MY_ATTENTION) {
                Disk2MyAttentionFragment f1 = new Disk2MyAttentionFragment();
                f1.setOperateMode(operateMode);
                f = f1;
            } else {
                // Any type not matched above falls back to a plain file-list page.
                Disk2FileListFragment f1 = new Disk2FileListFragment();
                f1.setOnGoNextFragmentListener(onGoNextFragmentListener);
                f1.setOperateMode(operateMode);
                f1.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
                f1.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
                f1.setReadOnly(readOnly);
                f = f1;
            }
            fragmentArray.put(fragmentArraykey, f);
            ft.add(R.id.fragment_layout, f);
        }
        ft.show(f);
        // Allowing state loss lets the commit go through after the activity saved its state, at
        // the cost of that change being dropped on restore.
        ft.commitAllowingStateLoss();
        setTitleBarViews(f);
        changeCurrentFragment(f);
        lastRootFragment = f;
        changeTopView(f);

    }

    /**
     * The sort bar is shown for category root pages and hidden for other-organization lists and
     * every other page, such as subdirectories. The other-organization test comes first, so it
     * wins over any later match.
     */
    protected void changeTopView(Fragment fragment) {
        if (fragment instanceof Disk2OtherOrgFileListFragment) {
            hideTopView();
        } else if ((fragment instanceof Disk2MyselfFileListFragment) || (fragment instanceof Disk2TeamListFragment)
                || (fragment instanceof Disk2OrgFileListFragment) || (fragment instanceof Disk2PublicFileListFragment)
                || (fragment instanceof Disk2OpenFileListFragment) || (fragment instanceof Disk2MyAttentionFragment)) {
            showTopView();
        } else {
            hideTopView();
        }


    }

    protected void hideTopView() {
        // Only the sort bar is hidden; the search bar keeps its visibility, though showTopView
        // shows both.
        disk2SortView.setVisibility(View.GONE);
    }


    protected void showTopView() {
        disk2SortView.setVisibility(View.VISIBLE);
        disk2SearchBarView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressedIntercept() {
        // A hidden fragment leaves back handling to its host.
        if (isHidden()) {
            return false;
        }

        FragmentManager fm = getChildFragmentManager();
        int c = fm.getBackStackEntryCount();
        if (c > 0) {
            // Popping the last entry returns to the category page, so the main title and root page
            // are restored.
            if (c == 1) {
                setBarLayout(true);
                changeCurrentFragment(lastRootFragment);
            } else {
                // The page that will be visible after the pop is the second one from the end. For
                // example, with fragments [root, A, B, C] and three entries, B is chosen. If none
                // is found, the fragment at index entryCount − 1 is used when the list is long
                // enough.
                Fragment fragment = getCurFragments(fm);
                if (fragment == null && fm.getFragments().size() >= fm.getBackStackEntryCount()) {
                    fragment = fm.getFragments().get(fm.getBackStackEntryCount() - 1);
                }
                if (fragment != null) {
                    setTitleBarViews(fragment);
                    changeCurrentFragment(fragment);
                }
            }
            // The pop is queued by the manager, and returning true consumes the back press.
            fm.popBackStack();
            return true;
        }
        return super.onBackPressedIntercept();
    }

    /**
     * Scans from the end, skips nulls and returns the second non-null fragment; index 0 is never
     * visited. For example, [root, A] gives null, because only A is counted.
     */
    public static Fragment getCurFragments(FragmentManager fm) {
        if (fm != null && fm.getFragments() != null && fm.getFragments().size() > 0) {

            int count = 0;
            List<Fragment> fragments = fm.getFragments();
            for (int i = fragments.size() - 1; i > 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment == null) {
                    continue;
                }
                if (++count == 2) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Counts fragments whose simple class name equals that of clazz, excluding index 0. Because
     * names are compared, subclass instances are not counted.
     */
    protected int getSubDirFragmentCount(Class clazz) {
        FragmentManager fm = getChildFragmentManager();
        if (fm != null && fm.getFragments() != null && fm.getFragments().size() > 0) {

            int count = 0;
            List<Fragment> fragments = fm.getFragments();
            for (int i = fragments.size() - 1; i > 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment == null) {
                    continue;
                }
                if (fragment.getClass().getSimpleName().equals(clazz.getSimpleName()))
                    count++;
            }
            return count;
        }
        return 0;
    }

    //设置标题栏文字
    protected void setTitleBarViews(Fragment f) {
        if (f instanceof CMBaseFragment) {
            String title = ((CMBaseFragment) f).getTitle();
            // An empty page title falls back to the default disk name string.
            if (TextUtils.isEmpty(title)) {
                title = getResources2().getString(R.string._str_disk_name);
            }
            directoryTitleView.setText(title);
        }

    }

    /**
     * True shows the main title and hides the directory bar with INVISIBLE, so it keeps its space.
     * Nothing happens before the views are found.
     */
    protected void setBarLayout(boolean mianLayout) {
        if (titleView == null || directoryTitleBarLayout == null) {
            return;
        }
        if (mianLayout) {//网盘主页
            titleView.setVisibility(View.VISIBLE);
            directoryTitleBarLayout.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
            directoryTitleBarLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Keeps the top bar in step with whichever page becomes current.
     */
    protected void changeCurrentFragment(Fragment f) {
        currentFragment = f;
        changeTopView(f);
    }

    /**
     * Empty hook for subclasses.
     */
    protected void changeMainMenuMaskView(boolean isShowMaskView) {
    }

    /**
     * Path segments come from the root page and from each back-stack page found by using the entry
     * name as its tag. When an organization page is on the path, only the segments from the last
     * one onward are returned. For example, with [root, OrgX, dirY], the result is the paths of
     * OrgX and dirY joined by "/". Otherwise the paths of all file-list pages are joined.
     */
    protected String getFullPath() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        //获取根目录
        fragments.add(lastRootFragment);

        ArrayList<String> fullPathList = new ArrayList<String>();//全路径
        ArrayList<String> orgPathList = new ArrayList<String>();//部门文件路径

        FragmentManager fm = getChildFragmentManager();
        int len = fm.getBackStackEntryCount();
        for (int i = 0; i < len; ++i) {
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(i);
            Fragment fragment = fm.findFragmentByTag(backStackEntry.getName());
            fragments.add(fragment);
        }

        for (Fragment fragment : fragments) {
            if (fragment instanceof Disk2FileListFragment) {
                Disk2FileListFragment fileListFragment = (Disk2FileListFragment) fragment;
                fullPathList.add(fileListFragment.getPath());
            }
        }

        int lastOrgIndex = -1;
        for (int i = fragments.size() - 1; i > -1; --i) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof Disk2OrgFileListFragment) {
                lastOrgIndex = i;
                break;//发现部门文件
            }
        }
        if (lastOrgIndex != -1) {
            int orgLen = fragments.size();
            for (int i = lastOrgIndex; i < orgLen; ++i) {
                // Every page from the last organization page to the end is treated as a file-list
                // page.
                Disk2FileListFragment fragment = (Disk2FileListFragment) fragments.get(i);
                orgPathList.add(fragment.getPath());
            }

        }

        if (lastRootFragment instanceof Disk2OrgFileListFragment) {
            if (fragments.size() > 1) {
                //当根目录为部门文件的时候，将根部门文件清除
                fragments.remove(lastRootFragment);
            }
        }
        String path = ArrayUtil.join(fullPathList, "/");
        String orgPath = ArrayUtil.join(orgPathList, "/");

        if (!orgPathList.isEmpty()) {
            return orgPath;
        }

        return path;
    }

    /**
     * The id depends on the current page type, tested in order so the first match decides. Own
     * files use the login user id. An organization page uses its org, or the user's own org when
     * it has no model. A team page uses its team id, public pages a fixed id, and other file lists
     * their current directory. Anything else yields null.
     */
    public String getCurrentDirId() {
        String parentId = null;

        if (currentFragment instanceof Disk2MyselfFileListFragment) {
            parentId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        } else if (currentFragment instanceof Disk2OrgFileListFragment) {
            Disk2OrgFileListFragment orgFileListFragment = (Disk2OrgFileListFragment) currentFragment;
            DOrganizationModel model = orgFileListFragment.getModel();
            if (model != null) {
                parentId = model.getOrgId();
            } else {
                parentId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId();
            }
        } else if (currentFragment instanceof Disk2TeamFileListFragment) {
            Disk2TeamFileListFragment teamFileListFragment = (Disk2TeamFileListFragment) currentFragment;
            parentId = teamFileListFragment.getModel().getId();
        } else if (currentFragment instanceof Disk2PublicFileListFragment) {
            //公共网盘
            parentId = "PUBLIC00-0000-0000-0000-000000000000";
        } else if (currentFragment instanceof Disk2FileListFragment) {
            Disk2FileListFragment fileListFragment = (Disk2FileListFragment) currentFragment;
            parentId = fileListFragment.getCurrentDirectoryId();

        }
        return parentId;
    }

}
